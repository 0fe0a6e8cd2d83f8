/*
 * Receives every wearable message sent to this device and hands it to MessageHandler.process for
 * dispatch to the registered handlers. When the debug flag is on, it logs the source, the path and
 * the dispatch result.
 */
package com.obmetra.ipc_wear_proxy;

import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

public class WearListenerService extends WearableListenerService {
	static final String TAG = WearListenerService.class.getSimpleName();
	/**
	 * Public and static so it can be switched at runtime; debug logging is off by default.
	 */
	public static boolean g_bDebug = false;

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		//
		// ask the registered handlers if they want it
		//
		String strSrcNodeId = messageEvent.getSourceNodeId();
		String strPath = messageEvent.getPath();
		if (g_bDebug)
			Log.d(TAG, "onMessageReceived from " + strSrcNodeId + ": " + strPath);
		boolean output = MessageHandler.process(getApplicationContext(), messageEvent);
		if (g_bDebug)
			Log.d(TAG, "onMessageReceived " + strPath + " = " + output);
	}
}
