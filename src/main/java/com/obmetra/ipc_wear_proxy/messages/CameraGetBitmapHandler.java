package com.obmetra.ipc_wear_proxy.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.common.StringUtils;
import com.obmetra.common.Tuple;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.ipc_wear_proxy.IpcAppUtils;
import com.obmetra.jsputils.ParamUtils;

import java.util.List;

/**
 * Asks the IPC app for one camera image and sends the returned bytes to the watch node that asked.
 */
public class CameraGetBitmapHandler implements MessageHandler.HandlerInterface {
	final static String TAG = CameraGetBitmapHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/camera/getBitmap/request";
	final static String PATH_RESPONSE = "/v1/camera/getBitmap/response";

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		// Prefix match because the request path carries a query string.
		return (strPath != null && (strPath.startsWith(PATH_REQUEST)));
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		try {
			// /v1/camera/getBitmap/request?cameraId=id
			String strUri = "http://dummy" + event.getPath();

			List<Tuple> listParams = ParamUtils.getParameters(strUri);
			// A missing or non-numeric cameraId becomes -1 and is still passed on.
			int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);

			IpcAppUtils.getBitmap(ctx, iCameraId, new BroadcastReceiver() {					
				@Override
				public void onReceive(Context ctx2, Intent msg) {
					Bundle bundle = getResultExtras(true);
					int iResult = IpcAppUtils.getResultFromBundle(bundle);
			        // The response uses the camera id from the result bundle, not the requested
			        // one.
			        int iCameraId = bundle.getInt("cameraId", -1);
			        // May be null, in which case the message is sent with no payload.
			        byte[] bytesImage = bundle.getByteArray("bitmap");
			        
					try {
				        String strPath = PATH_RESPONSE + "?cameraId=" + iCameraId;
						 
				        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
				        if(watchUtils.getGoogleApiClient() == null) {
					        Log.e(TAG, "wear connection not setup");
				        }
				        else {
				        	// The reply goes back to the node that sent the request, not the
				        	// current wear device.
				        	String strNodeId = event.getSourceNodeId();
				    		Wearable.MessageApi.sendMessage(watchUtils.getGoogleApiClient(), strNodeId, strPath, bytesImage);
				        }
					} 
					catch(Exception e2) {
						Log.e(TAG, "sendMessage failed", e2);
					}
				}
			});
		} 
		catch (Exception e) {
			Log.e(TAG, "get bitmap failed", e);
		}

		// True marks the message as handled so no other handler is tried.
		return true; // Even if exception, we still processed the command
	}
}
