/*
 * Answers ordered broadcasts by writing an integer code into the result extras under "Result". It
 * then aborts the broadcast so that no later receiver handles it. Initialize passes on
 * connectToWearDevice's 0, 1 or 2, while launch tells the shared ReceiverListener objects before
 * and after its attempt.
 */
package com.obmetra.ipc_wear_proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obmetra.ipc_wear_proxy.messages.LaunchAppHandler;
import com.obmetra.listeners.InterfaceListeners;

/**
 * handles ordered broadcasts and returns a result code in the "Result" extra.
 * 
 * ACTION_INITIALIZE_PROXY 	- connects to a wear device if not yet connected.
 * ACTION_LAUNCH_WEAR_APP	- asks the connected wear device to launch its app.
 */
public class IpcAppBroadcastReceiver extends BroadcastReceiver 
{
    final static String TAG = IpcAppBroadcastReceiver.class.getSimpleName();
    
    public interface ReceiverListener {
        public void notifyLaunchRequest();
        public void notifyLaunchResponse(int iResult);
    }

    public static class ListenerImpl extends InterfaceListeners<ReceiverListener> {
		ListenerImpl() {
			super(ReceiverListener.class);
		}
    }
    
    /**
     * Static, so listeners registered once hear the events from every onReceive call, whichever
     * receiver instance handles the broadcast.
     */
    static ListenerImpl g_listeners = new ListenerImpl();
    static public ListenerImpl getListeners() { return g_listeners; }
    
    public static final String ACTION_INITIALIZE_PROXY = "com.obmetra.ipc_wear_proxy.INITIALIZE_PROXY";
    public static final String ACTION_LAUNCH_WEAR_APP = "com.obmetra.ipc_wear_proxy.LAUNCH_WEAR_APP";
    
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	if (ACTION_INITIALIZE_PROXY.equals(intent.getAction())) {
    		// Passing true has Android create an empty result bundle when the sender supplied
    		// none.
    		Bundle results = this.getResultExtras(true);

    		HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(context);
    		int iResult = watchUtils.connectToWearDevice();

    		results.putInt("Result", iResult);
        	this.abortBroadcast();
        }
        else if (ACTION_LAUNCH_WEAR_APP.equals(intent.getAction())) {
        	// ask the wear device to launch its app, only when connected
        	g_listeners.fire.notifyLaunchRequest();
    		Bundle results = this.getResultExtras(true);
        	// Starts at -1, and -1 is reported when an exception escapes before a code is chosen.
        	// 0 means there is no client, no adopted node, or initiateRequest returned false; 1
        	// means initiateRequest returned true.
        	int iResult = -1;
			try {
	    		HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(context);
	    		if (watchUtils.getGoogleApiClient() == null || 
	    			watchUtils.getCurrentWearId() == null) {
	    			iResult = 0;
	    		}

	    		if (iResult != 0) {
	    			if (LaunchAppHandler.initiateRequest(context)) {
	    				iResult = 1;
	    			}
	    			else {
	    				iResult = 0;
	    			}
	    		}
			}
			catch (Exception e) {
				Log.e(TAG, ACTION_LAUNCH_WEAR_APP, e);
			}
			g_listeners.fire.notifyLaunchResponse(iResult);
    		results.putInt("Result", iResult);
        	this.abortBroadcast();
        }
    }
}
