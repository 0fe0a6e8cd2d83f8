/*
 * Relays a relay on/off command for a camera from the watch to the IPC app and its outcome back.
 * On the watch, initiateRequest encodes the camera id and a 1 or 0 value in the request query. On
 * the handheld, process parses them and calls IpcAppUtils.setRelay, and the broadcast result
 * callback returns the outcome to the requesting node as a response path. When that path reaches
 * the watch, process parses it and fires notifyRelayResponse.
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
import com.obmetra.common.Tuple;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.ipc_wear_proxy.IpcAppUtils;
import com.obmetra.jsputils.ParamUtils;
import com.obmetra.listeners.InterfaceListeners;

import java.util.List;

public class CameraRelayHandler extends InterfaceListeners<CameraRelayHandler.ResponseListener> implements MessageHandler.HandlerInterface {
	final static String TAG = CameraRelayHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/camera/doRelay/request";
	final static String PATH_RESPONSE = "/v1/camera/doRelay/response";

	public interface ResponseListener {
		public void notifyRelayResponse(int iCameraId, boolean bRelayResult);
	}

	CameraRelayHandler() { super(ResponseListener.class); }

	/**
	 * Watch side: sends /v1/camera/doRelay/request?cameraId=id&relayValue=1|0 to the handheld.
	 */
	public static boolean initiateRequest(Context ctx, int iCameraId, boolean bRelayValue) {
		// The boolean travels as 1 or 0, e.g. camera 4 on gives
		// "/v1/camera/doRelay/request?cameraId=4&relayValue=1".
		return MessageHandler.sendToHandheld(ctx, PATH_REQUEST + "?cameraId=" + iCameraId + "&relayValue=" + ((bRelayValue) ? 1 : 0));
	}

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		// Prefix matching because both paths carry parameters in their query string.
		return (strPath != null && (strPath.startsWith(PATH_REQUEST) || strPath.startsWith(PATH_RESPONSE)));
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		if (event.getPath().startsWith(PATH_RESPONSE)) {
			// Watch side: /v1/camera/doRelay/response?cameraId=id&relayResult=1|0
			List<Tuple> listParams = ParamUtils.getParameters("http://dummy" + event.getPath());
			int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);
			// Only a relayResult that parses to 1 counts as success; any other value gives false.
			fire.notifyRelayResponse(iCameraId, StringUtils.toint(ParamUtils.getParameterValue(listParams, "relayResult")) == 1);
			return true;
		}
		try {
			// /v1/camera/doRelay/request?cameraId=id&relayValue=1|0
			String strUri = "http://dummy" + event.getPath();

			List<Tuple> listParams = ParamUtils.getParameters(strUri);
			int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);
			String strRelayValue = ParamUtils.getParameterValue(listParams, "relayValue");
			// Only "1" turns the relay on; "0", a missing value or any other text turns it off.
			boolean bRelayOn = (StringUtils.toint(strRelayValue) == 1);

			IpcAppUtils.setRelay(ctx, iCameraId, bRelayOn, new BroadcastReceiver() {					
				@Override
				public void onReceive(Context ctx2, Intent msg) {
					Bundle bundle = getResultExtras(true);
					int iResult = IpcAppUtils.getResultFromBundle(bundle);
			        // Camera id and outcome come from the IPC app's reply bundle;
			        // Bundle.getBoolean yields false when "relayResult" is absent.
			        int iCameraId = bundle.getInt("cameraId", -1);
			        boolean bRelayResult = bundle.getBoolean("relayResult");
			        
					try {
				        // For camera 4 switched successfully this gives
				        // "/v1/camera/doRelay/response?cameraId=4&relayResult=1".
				        String strPath = PATH_RESPONSE + "?cameraId=" + iCameraId + "&relayResult=" + ((bRelayResult) ? 1 : 0);
						
				        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
				        // Without a client the outcome is only logged and the watch gets no
				        // response.
				        if(watchUtils.getGoogleApiClient() == null) {
					        Log.e(TAG, "wear connection not setup");
				        }
				        else {
				        	String strNodeId = event.getSourceNodeId();
				    		// No data is attached; the result is carried entirely by the path.
				    		Wearable.MessageApi.sendMessage(watchUtils.getGoogleApiClient(), strNodeId, strPath, null);
				        }
					} 
					catch(Exception e2) {
						Log.e(TAG, "sendMessage failed", e2);
					}
				}
			});
		} 
		catch (Exception e) {
			Log.e(TAG, "do relay failed", e);
		}

		return true; // Even if exception, we still processed the command
	}
}
