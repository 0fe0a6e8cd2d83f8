/*
 * Sets up the proxy link between the two devices. On the watch, initiateRequest sends the request
 * path, and the response path fires notifyProxyIsInitialized. On the handheld, process notifies
 * listeners, connects through HandheldWatchUtils.connectToWearDevice, reports the returned code to
 * listeners, and replies to the requesting node only when that code is 1. The two sides use
 * separate listener sets: the inherited one for HandlerListener and _responseListeners for
 * ResponseListener.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.common.StringUtils;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.listeners.InterfaceListeners;

public class InitializeProxyHandler extends InterfaceListeners<InitializeProxyHandler.HandlerListener> implements MessageHandler.HandlerInterface {
	final static String TAG = InitializeProxyHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/initialize_proxy/request";
	final static String PATH_RESPONSE = "/v1/initialize_proxy/response";
	
	// ---------------------------------------------------------
	// Listener interface
	// ---------------------------------------------------------
	public interface HandlerListener {
		public void notifyInitializeProxyRequest(final String strPath);
		public void notifyInitializeProxyResult(final int iResult);
	}
	
	/**
	 * Watch side: told once the handheld answers that the proxy is initialized.
	 */
	public interface ResponseListener {
		public void notifyProxyIsInitialized();
	}
	/**
	 * A second listener set is needed because the inherited one is typed to HandlerListener; the
	 * add/remove overloads below pick this set by argument type.
	 */
	InterfaceListeners<ResponseListener> _responseListeners = new InterfaceListeners<ResponseListener>(ResponseListener.class);
	public void addListener(ResponseListener listener) { _responseListeners.addListener(listener); }
	public void removeListener(ResponseListener listener) { _responseListeners.removeListener(listener); }

	InitializeProxyHandler() { super(HandlerListener.class); }

	/**
	 * Watch side: asks the handheld to initialize the proxy; true when the request was sent.
	 */
	public static boolean initiateRequest(Context ctx) {
		return MessageHandler.sendToHandheld(ctx, PATH_REQUEST);
	}

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		// Exact comparison of both paths; neither carries a query string.
		boolean bSupports = StringUtils.equals(PATH_REQUEST, strPath) || StringUtils.equals(PATH_RESPONSE, strPath);
		return bSupports;
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		if (StringUtils.equals(PATH_RESPONSE, event.getPath())) {
			_responseListeners.fire.notifyProxyIsInitialized();
			return true;
		}
		fire.notifyInitializeProxyRequest(event.getPath());

        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
        // The connection attempt runs on the thread that called process, and its code is passed to
        // listeners as given.
        int iResult = watchUtils.connectToWearDevice();
        fire.notifyInitializeProxyResult(iResult);
		
        // Only code 1 produces a reply; for any other code only local listeners learn of it, and
        // the watch waits without an answer.
        if(iResult == 1) {
			try {
		    	String strNodeId = event.getSourceNodeId();
				Wearable.MessageApi.sendMessage(watchUtils.getGoogleApiClient(), strNodeId, PATH_RESPONSE, null);
			} 
			catch(Exception e2) {
				Log.e(TAG, "sendMessage failed", e2);
			}
        }
		
		return true; // Even if exception, we still processed the command
	}
}
