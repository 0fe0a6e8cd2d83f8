package com.obmetra.ipc_wear_proxy.messages;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;

import java.util.ArrayList;

/**
 * Routes wearable messages to the first registered handler whose supports() accepts the event.
 */
public class MessageHandler {
    static final String TAG=MessageHandler.class.getSimpleName();

    static ArrayList<HandlerInterface> g_arrHandlers;

    public interface HandlerInterface {
        public boolean supports(MessageEvent event);
        public boolean process(Context ctx, MessageEvent event);
    }

    /**
     * Builds the handler list once, on first use. List order is the dispatch priority, because
     * lookups stop at the first match.
     */
    public static ArrayList<HandlerInterface> getHandlers() {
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
                }
            }
        }
        return g_arrHandlers;
    }

    /**
     * Returns the first registered handler that is an instance of the given class, or null if none
     * is.
     */
    public static HandlerInterface getHandler(Class<? extends HandlerInterface> clzHandler) {
        HandlerInterface output=null;
        ArrayList<HandlerInterface> handlers=getHandlers();
        for (HandlerInterface handler : handlers) {
            if (clzHandler.isInstance(handler)) {
                output = handler;
                break;
            }
        }
        return output;
    }

    /**
     * Returns the first handler, in registration order, that claims the event, or null when none
     * does.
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
     * Returns false when no handler claims the event or the handler throws. Exceptions are logged,
     * not rethrown.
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


}
