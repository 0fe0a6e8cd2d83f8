/*
 * Receives messages from paired wearable nodes and logs each one's source node and path. It hands
 * the whole event, with the application context, to MessageHandler.process, and only logs the
 * boolean that call returns.
 */
package com.obmetra.ipc_wear_proxy;

import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

public class HandheldListenerService extends WearableListenerService 
{
    static final String TAG = HandheldListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        String strSrcNodeId = messageEvent.getSourceNodeId();
        final String strPath = messageEvent.getPath();
        Log.d(TAG, "onMessageReceived from " + strSrcNodeId + ": " + strPath);

        boolean output = MessageHandler.process(getApplicationContext(), messageEvent);
        Log.d(TAG, "onMessageReceived " + strPath + " = " + output);
    }
}
