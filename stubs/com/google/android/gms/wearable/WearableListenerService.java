// Stand-in for the Play Services service of that name (see ConnectionResult): a run hands each
// message to onMessageReceived, as the link would.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
