/*
 * Routes each incoming Wear message to the first registered handler whose supports() accepts it,
 * and sends path-only requests back to the current handheld. Handlers are created once, in a fixed
 * order, into a shared static list. Every lookup walks that list front to back and stops at the
 * first hit, so the registration order decides which handler wins. process() turns a missing
 * handler or a thrown exception into a false result.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.ipc_wear_proxy.WearWatchUtils;

import java.util.ArrayList;

public class MessageHandler {
    static final String TAG=MessageHandler.class.getSimpleName();

    /**
     * Filled on the first getHandlers() call and shared by every lookup afterwards; its insertion
     * order is the dispatch priority.
     */
    static ArrayList<HandlerInterface> g_arrHandlers;

    public interface HandlerInterface {
        public boolean supports(MessageEvent event);
        public boolean process(Context ctx, MessageEvent event);
    }

    /**
     * Builds the list once and returns that same live list on every later call, so anything a
     * caller adds or removes changes all later dispatching.
     */
    public static synchronized ArrayList<HandlerInterface> getHandlers() {
        if (null==g_arrHandlers) {
            synchronized (MessageHandler.class) {
                if (null==g_arrHandlers) {
                    g_arrHandlers=new ArrayList<HandlerInterface>();
                    g_arrHandlers.add(new LaunchAppHandler());
                    g_arrHandlers.add(new CameraListRequestHandler());
                    g_arrHandlers.add(new CameraLogoutHandler());
                    g_arrHandlers.add(new CameraGetBitmapHandler());
                    g_arrHandlers.add(new CameraRelayHandler());
                    g_arrHandlers.add(new CameraPresetHandler());
                    g_arrHandlers.add(new InitializeProxyHandler());
                    g_arrHandlers.add(new CameraListHandler());
                }
            }
        }
        return g_arrHandlers;
    }

    /**
     * Matches by instanceof, so subclasses count. For example, asking for HandlerInterface.class
     * returns LaunchAppHandler, the first one registered; null means none matched.
     */
    public static <T extends HandlerInterface> T getHandler(Class<T> clzHandler) {
        T output=null;
        ArrayList<HandlerInterface> handlers=getHandlers();
        for (HandlerInterface handler : handlers) {
            if (clzHandler.isInstance(handler)) {
                output = clzHandler.cast(handler);
                break;
            }
        }
        return output;
    }

    /**
     * If an earlier handler also supports the event, it shadows the later ones; null is returned
     * when no handler accepts the event.
     */
    public static HandlerInterface getHandler(MessageEvent event) {
        HandlerInterface output=null;
        ArrayList<HandlerInterface> handlers=getHandlers();
        for (HandlerInterface handler : handlers) {
            if (handler.supports(event)) {
                output = handler;
                break;
            }
        }
        return output;
    }

    /**
     * False covers three cases: no handler, a handler that returned false, or a handler that
     * threw; the exception is only logged, not rethrown.
     */
    public static boolean process(Context ctx, MessageEvent event) {
        boolean output=false;
        HandlerInterface handler=getHandler(event);
        if (null!=handler) {
            try {
                output = handler.process(ctx, event);
            }
            catch (Exception ex) {
                Log.e(TAG, "process failed", ex);
            }
        }
        return output;
    }

    /**
     * Sends a watch request to the current handheld; true means the send was issued, not that a
     * reply will arrive, and false when no client or node id is known yet.
     */
    static boolean sendToHandheld(Context ctx, String strPath) {
        boolean output=false;
        try {
            // A failure from getSingleton or sendMessage is caught below and reported as false.
            WearWatchUtils watchUtils=WearWatchUtils.getSingleton(ctx);
            String strNodeId=watchUtils.getCurrentHandheldId();
            if (null!=watchUtils.getGoogleApiClient() && null!=strNodeId) {
                // The payload is null, so the path string alone carries the request.
                Wearable.MessageApi.sendMessage(watchUtils.getGoogleApiClient(), strNodeId, strPath, null);
                output=true;
            }
            else {
                Log.e(TAG, "handheld connection not setup");
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "sendMessage failed", ex);
        }
        return output;
    }
}
