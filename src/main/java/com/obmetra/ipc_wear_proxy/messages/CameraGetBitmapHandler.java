/*
 * Relays a request for one camera frame between watch and handheld over the Wearable message API.
 * On the watch, initiateRequest puts the camera id in the query of the request path. On the
 * handheld, process parses that id, asks the IPC app for the frame through IpcAppUtils.getBitmap,
 * and in the broadcast result callback sends the image bytes back to the requesting node under the
 * response path. On the watch, processResponse decodes those bytes and passes the image to
 * listeners.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.common.StringUtils;
import com.obmetra.common.Tuple;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.ipc_wear_proxy.IpcAppUtils;
import com.obmetra.jsputils.ParamUtils;
import com.obmetra.listeners.InterfaceListeners;

import java.util.List;

public class CameraGetBitmapHandler extends InterfaceListeners<CameraGetBitmapHandler.ResponseListener> implements MessageHandler.HandlerInterface {
	final static String TAG = CameraGetBitmapHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/camera/getBitmap/request";
	final static String PATH_RESPONSE = "/v1/camera/getBitmap/response";

	public interface ResponseListener {
		public void notifyBitmapResponse(int iCameraId, Bitmap image);
	}

	CameraGetBitmapHandler() { super(ResponseListener.class); }

	/**
	 * Watch side: asks the handheld for one frame of the camera.
	 */
	public static boolean initiateRequest(Context ctx, int iCameraId) {
		return MessageHandler.sendToHandheld(ctx, PATH_REQUEST + "?cameraId=" + iCameraId);
	}

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		// Prefix matching is needed because both paths carry a query string; accepting both paths
		// lets one handler serve both ends.
		return (strPath != null && (strPath.startsWith(PATH_REQUEST) || strPath.startsWith(PATH_RESPONSE)));
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		if (event.getPath().startsWith(PATH_RESPONSE)) {
			return processResponse(event);
		}
		try {
			// /v1/camera/getBitmap/request?cameraId=id
			String strUri = "http://dummy" + event.getPath();

			List<Tuple> listParams = ParamUtils.getParameters(strUri);
			int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);

			IpcAppUtils.getBitmap(ctx, iCameraId, new BroadcastReceiver() {					
				@Override
				public void onReceive(Context ctx2, Intent msg) {
					Bundle bundle = getResultExtras(true);
					int iResult = IpcAppUtils.getResultFromBundle(bundle);
			        // The camera id in the reply comes from the IPC app's bundle, not from the
			        // request, so the response names the camera the app answered for.
			        int iCameraId = bundle.getInt("cameraId", -1);
			        // May be null when the app sent no frame; it is forwarded as the message data,
			        // and processResponse turns null or empty data into a null image.
			        byte[] bytesImage = bundle.getByteArray("bitmap");
			        
					try {
				        String strPath = PATH_RESPONSE + "?cameraId=" + iCameraId;
						 
				        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
				        // Without a client the reply is only logged and the watch receives no
				        // response for this request.
				        if(watchUtils.getGoogleApiClient() == null) {
					        Log.e(TAG, "wear connection not setup");
				        }
				        else {
				        	// The reply goes back to the node that sent the request, not to a
				        	// stored device id.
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

		return true; // Even if exception, we still processed the command
	}

	/**
	 * Watch side: /v1/camera/getBitmap/response?cameraId=id carries the encoded image as its data,
	 * none when the IPC app had no frame; listeners then get a null image.
	 */
	boolean processResponse(MessageEvent event) {
		List<Tuple> listParams = ParamUtils.getParameters("http://dummy" + event.getPath());
		int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);
		byte[] bytesImage = event.getData();
		Bitmap image = null;
		// Empty data skips decoding; BitmapFactory.decodeByteArray also returns null for bytes it
		// cannot decode, so listeners must accept a null image.
		if (bytesImage != null && bytesImage.length > 0) {
			image = BitmapFactory.decodeByteArray(bytesImage, 0, bytesImage.length);
		}
		fire.notifyBitmapResponse(iCameraId, image);
		return true;
	}
}
