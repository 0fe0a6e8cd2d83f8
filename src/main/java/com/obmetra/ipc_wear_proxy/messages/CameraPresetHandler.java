/*
 * Relays a gotoPreset command, a camera id and a preset number, from the watch to the IPC app and
 * its outcome back. On the watch, initiateRequest puts both numbers in the request query. On the
 * handheld, process parses them and calls IpcAppUtils.gotoPreset, and the broadcast result
 * callback sends the outcome to the requesting node as a response path. When that path reaches the
 * watch, process parses it and fires notifyPresetResponse.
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

public class CameraPresetHandler extends InterfaceListeners<CameraPresetHandler.ResponseListener> implements MessageHandler.HandlerInterface {
	final static String TAG = CameraPresetHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/camera/gotoPreset/request";
	final static String PATH_RESPONSE = "/v1/camera/gotoPreset/response";

	public interface ResponseListener {
		public void notifyPresetResponse(int iCameraId, boolean bPresetResult);
	}

	CameraPresetHandler() { super(ResponseListener.class); }

	/**
	 * Watch side: sends /v1/camera/gotoPreset/request?cameraId=id&gotoPreset=id to the handheld.
	 */
	public static boolean initiateRequest(Context ctx, int iCameraId, int iPreset) {
		return MessageHandler.sendToHandheld(ctx, PATH_REQUEST + "?cameraId=" + iCameraId + "&gotoPreset=" + iPreset);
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
			// Watch side: /v1/camera/gotoPreset/response?cameraId=id&presetResult=1|0
			List<Tuple> listParams = ParamUtils.getParameters("http://dummy" + event.getPath());
			int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);
			// Only a presetResult that parses to 1 counts as success; any other value gives false.
			fire.notifyPresetResponse(iCameraId, StringUtils.toint(ParamUtils.getParameterValue(listParams, "presetResult")) == 1);
			return true;
		}
		try {
			// /v1/camera/gotoPreset/request?cameraId=id&gotoPreset=id
			String strUri = "http://dummy" + event.getPath();

			List<Tuple> listParams = ParamUtils.getParameters(strUri);
			// Missing or non-numeric values fall back to -1 and are passed on to
			// IpcAppUtils.gotoPreset unchanged.
			int iCameraId = StringUtils.toint(ParamUtils.getParameterValue(listParams, "cameraId"), -1);
			int iPreset = StringUtils.toint(ParamUtils.getParameterValue(listParams, "gotoPreset"), -1);

	        IpcAppUtils.gotoPreset(ctx, iCameraId, iPreset, new BroadcastReceiver() {					
				@Override
				public void onReceive(Context ctx2, Intent msg) {
					Bundle bundle = getResultExtras(true);
					int iResult = IpcAppUtils.getResultFromBundle(bundle);
			        // Camera id and outcome come from the IPC app's reply bundle;
			        // Bundle.getBoolean yields false when "presetResult" is absent.
			        int iCameraId = bundle.getInt("cameraId", -1);
			        boolean bPresetResult = bundle.getBoolean("presetResult");
			        
					try {
				        // For camera 2 with success this gives
				        // "/v1/camera/gotoPreset/response?cameraId=2&presetResult=1", which the
				        // watch-side branch above parses.
				        String strPath = PATH_RESPONSE + "?cameraId=" + iCameraId + "&presetResult=" + ((bPresetResult) ? 1 : 0);
						 
				        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
				        // Without a client the outcome is only logged and the watch gets no
				        // response.
				        if(watchUtils.getGoogleApiClient() == null) {
					        Log.e(TAG, "wear connection not setup");
				        }
				        else {
				        	String strNodeId = event.getSourceNodeId();
				    		// The data is null because the whole result travels in the path.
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
			Log.e(TAG, "goto preset failed", e);
		}

		return true; // Even if exception, we still processed the command
	}
}
