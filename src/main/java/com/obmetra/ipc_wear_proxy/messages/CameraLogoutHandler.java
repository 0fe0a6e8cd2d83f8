/*
 * Carries the watch's logout command to the IPC app. initiateRequest sends the fixed path. On the
 * handheld, process notifies listeners of the request, calls IpcAppUtils.sendLogout, and reports
 * the app's result code to listeners from the broadcast result callback. Nothing is sent back to
 * the watch.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.wearable.MessageEvent;
import com.obmetra.common.StringUtils;
import com.obmetra.ipc_wear_proxy.IpcAppUtils;
import com.obmetra.listeners.InterfaceListeners;

public class CameraLogoutHandler extends InterfaceListeners<CameraLogoutHandler.HandlerListener> implements MessageHandler.HandlerInterface {
	final static String TAG = CameraLogoutHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/camera/logout";
	
	// ---------------------------------------------------------
	// Listener interface
	// ---------------------------------------------------------
	public interface HandlerListener {
		public void notifyLogoutRequest(final String strPath);
		public void notifyLogoutResponse(final int iResult);
	}
	
	CameraLogoutHandler() { super(HandlerListener.class); }

	/**
	 * Watch side: tells the handheld to log out of the IPC app; no response comes back.
	 */
	public static boolean initiateRequest(Context ctx) {
		return MessageHandler.sendToHandheld(ctx, PATH_REQUEST);
	}

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		// Exact comparison; the logout path carries no parameters.
		boolean bSupports = StringUtils.equals(PATH_REQUEST, strPath);
		return bSupports;
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		// The request is reported before the IPC app is contacted, so listeners see it even if the
		// app never answers.
		fire.notifyLogoutRequest(event.getPath());

		IpcAppUtils.sendLogout(ctx, new BroadcastReceiver() {					
			@Override
			public void onReceive(Context ctx2, Intent msg) {
				Bundle bundle = getResultExtras(true);
				int iResult = IpcAppUtils.getResultFromBundle(bundle);
		        // The result stays on the handheld; MainHandheldActivity, for example, shows it in
		        // its debug line.
		        fire.notifyLogoutResponse(iResult);
			}
		});
		
		return true; // Even if exception, we still processed the command
	}
}
