/*
 * Answers the watch's camera-list request on the handheld. process first tells listeners that a
 * request arrived, then asks the IPC app for the list through IpcAppUtils.getCameraList. In the
 * broadcast result callback it reports the result code to listeners and sends the list text to the
 * requesting node under the response path. Only the exact request path is accepted, so the
 * response path is never handled here.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.common.StringUtils;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.ipc_wear_proxy.IpcAppUtils;
import com.obmetra.listeners.InterfaceListeners;

public class CameraListRequestHandler extends InterfaceListeners<CameraListRequestHandler.HandlerListener> implements MessageHandler.HandlerInterface {
	final static String TAG = CameraListRequestHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/cameraList/request";
	final static String PATH_RESPONSE = "/v1/cameraList/response";
	
	// ---------------------------------------------------------
	// Listener interface
	// ---------------------------------------------------------
	public interface HandlerListener {
		public void notifyCameraListRequest(final String strPath);
		public void notifyCameraListResponse(final int iResult);
	}
	
	CameraListRequestHandler() { super(HandlerListener.class); }

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		// Exact comparison, so a request path carrying any query string would not be matched.
		boolean bSupports = StringUtils.equals(PATH_REQUEST, strPath);
		return bSupports;
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		fire.notifyCameraListRequest(event.getPath());

		IpcAppUtils.getCameraList(ctx, new BroadcastReceiver() {					
			@Override
			public void onReceive(Context ctx2, Intent msg) {
				Bundle bundle = getResultExtras(true);
				int iResult = IpcAppUtils.getResultFromBundle(bundle);
		        // Fired before the send, so listeners see the app's result even when the reply
		        // cannot be delivered.
		        fire.notifyCameraListResponse(iResult);
		        String strText = bundle.getString("cameraList");
		        byte dataBytes[] = null;
		        // The list is sent only when the result is positive and text is present; a result
		        // of 0 or a missing "cameraList" sends the response with null data. getBytes uses
		        // the platform default charset, which is UTF-8 on Android.
		        if(iResult > 0 && strText != null) {
		        	dataBytes = strText.getBytes();
		        }
				
				try {
			        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
			        // With no client the reply is only logged and dropped.
			        if(watchUtils.getGoogleApiClient() == null) {
				        Log.e(TAG, "wear connection not setup");
			        }
			        else {
			        	String strNodeId = event.getSourceNodeId();
			    		// Sent to the node that made the request, under the fixed response path
			    		// with no query.
			    		Wearable.MessageApi.sendMessage(watchUtils.getGoogleApiClient(), strNodeId, PATH_RESPONSE, dataBytes);
			        }
				} 
				catch(Exception e2) {
					Log.e(TAG, "sendMessage failed", e2);
				}
				
			}
		});
		
		return true; // Even if exception, we still processed the command
	}
}
