package com.obmetra.ipc_wear_proxy.messages;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.common.StringUtils;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.listeners.InterfaceListeners;

/**
 * Connects to the wear device when the watch asks and confirms back once connected.
 */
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
	
	InitializeProxyHandler() { super(HandlerListener.class); }

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		boolean bSupports = StringUtils.equals(PATH_REQUEST, strPath);
		return bSupports;
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		fire.notifyInitializeProxyRequest(event.getPath());

        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
        // Runs the connection on the calling thread, so process returns only after the attempt.
        int iResult = watchUtils.connectToWearDevice();
        fire.notifyInitializeProxyResult(iResult);
		
        // Only a result of 1 sends the response; any other value leaves the watch without a reply.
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
