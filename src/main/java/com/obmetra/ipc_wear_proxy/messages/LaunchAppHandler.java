/*
 * Sends and acts on a bare launch message. initiateRequest reloads IPC app info, then sends
 * "/v1/launchApp" with no data to the node HandheldWatchUtils currently holds. On the receiving
 * end, process looks up the package from IpcAppUtils.getAppPackage and starts its launch activity,
 * returning whether that start succeeded.
 */
package com.obmetra.ipc_wear_proxy.messages;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.common.StringUtils;
import com.obmetra.ipc_wear_proxy.HandheldWatchUtils;
import com.obmetra.ipc_wear_proxy.IpcAppUtils;

public class LaunchAppHandler implements MessageHandler.HandlerInterface {
	final static String TAG = LaunchAppHandler.class.getSimpleName();

	final static String PATH_REQUEST = "/v1/launchApp";

	// ---------------------------------------------------------
	// Initiates a launch request 
	// ---------------------------------------------------------
	public static boolean initiateRequest(final Context ctx) {
		boolean bSentSuccess = false;
		// The reload runs first, whether or not a connection exists for the send.
		IpcAppUtils.forceReloadAppInfo();
        try {
	        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(ctx);
	    	String strNodeId = watchUtils.getCurrentWearId();
	        // Both a client and a current node id are required; otherwise the failure is logged
	        // and false returned.
	        if(watchUtils.getGoogleApiClient() == null || strNodeId == null) {
		        Log.e(TAG, "wear connection not setup");
	        }
	        else {
	    		Wearable.MessageApi.sendMessage(watchUtils.getGoogleApiClient(), strNodeId, PATH_REQUEST, null);
	    		// True only means the send was issued; the PendingResult from sendMessage is not
	    		// awaited, so delivery is not confirmed.
	    		bSentSuccess = true;
	        }
		} 
		catch(Exception e2) {
			Log.e(TAG, "sendMessage failed", e2);
		}
		return bSentSuccess;
	}

	@Override
	public boolean supports(MessageEvent messageEvent) {
		String strPath = messageEvent.getPath();
		boolean bSupports = StringUtils.equals(PATH_REQUEST, strPath);
		return bSupports;
	}

	@Override
	public boolean process(final Context ctx, final MessageEvent event) {
		boolean bLaunched = false;
		
        String strAppPackage = IpcAppUtils.getAppPackage(ctx);
        try {
	        // getLaunchIntentForPackage returns null when the package has no launchable activity;
	        // the following call then throws, the catch logs it and false is returned.
	        Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(strAppPackage);
	        // NEW_TASK is required to start an activity from a context that is not an activity.
	        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        ctx.startActivity(launchIntent);
	        bLaunched = true;
        } 
		catch(Exception e) {
			Log.e(TAG, "launch app failed", e);
		}
        
		// Unlike the other handlers, a failure here returns false.
		return bLaunched;
	}
}
