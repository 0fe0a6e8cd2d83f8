/*
 * Base class for the app's activities. It keeps a static flag telling whether the app is coming
 * back from the background, and a per-instance flag telling whether a pause means the user left
 * the app. It also lets one global hooks object observe every resume and pause. Each instance
 * registers a receiver in onCreate and unregisters it in onDestroy, so closeAllActivities can
 * finish every live subclass through one broadcast. startActivity, startActivityForResult and
 * finish clear both flags before the activity leaves, so the pause that follows is not counted as
 * going to the background.
 */
package com.obmetra.ipc_wear_proxy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseActivity extends Activity {
	public interface BaseActivityHooks {
		public void onResume(Activity activity);
		public void onPause(Activity activity);
	}
	/**
	 * Shared by all instances and replaced by setActivityHooks; null means resume and pause notify
	 * nobody.
	 */
	static BaseActivityHooks _gActivityHooks = null;

	public static void setActivityHooks(BaseActivityHooks hooks) {
		_gActivityHooks = hooks;
	}

	static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION =
						"com.obmetra.ipc_wear_proxy.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";

	/**
	 * Stays true unless this activity starts another one or finishes itself while not paused, so a
	 * pause with it still true means the user left the app.
	 */
	private boolean _bBackgrounding = true;
	/**
	 * Each instance owns one receiver, and the same object is passed to register in onCreate and
	 * to unregister in onDestroy.
	 */
	private BaseActivityReceiver _baseActivityReceiver = new BaseActivityReceiver(this);

	public static class BaseActivityReceiver extends BroadcastReceiver {
		Activity _activity;

		public BaseActivityReceiver(Activity activity) {
			_activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
					_activity.finish();
					// Only BaseActivity subclasses get their flags restored; finish() has already
					// run, so finishApp overrides what it cleared.
					if (_activity instanceof BaseActivity) {
						((BaseActivity)_activity).finishApp();
					}
				}
			} catch (Exception e) {}
		}
	}
	/**
	 * Static, so it is shared across every activity. It is true at process start and after any
	 * pause that left the app, and the next resume of any activity clears it.
	 */
	static boolean _bStartingFromBackground = true;
	public static boolean isStartingFromBackground() {
		return(_bStartingFromBackground);
	}
	public boolean isBackgrounding() {
		return(_bBackgrounding);
	}
	/**
	 * Subclass listener callbacks read this to drop responses that arrive after the pause.
	 */
	protected volatile boolean _bIsPaused;

	static final IntentFilter INTENT_FILTER = createIntentFilter();
	private static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		return(filter);
	}
	/**
	 * Pairs with unRegisterBaseActivityReceiver, and both must be given the same receiver object.
	 */
	static void registerBaseActivityReceiver(Context ctx,
											BaseActivityReceiver baseActivityReceiver) {
		ctx.registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}
	static void unRegisterBaseActivityReceiver(Context ctx,
											BaseActivityReceiver baseActivityReceiver) {
		ctx.unregisterReceiver(baseActivityReceiver);
	}
	/**
	 * Every BaseActivity registered for this action finishes itself and restores its background
	 * flags.
	 */
	public static void closeAllActivities(Context ctx) {
		Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		ctx.sendBroadcast(intent);
	}
	public static void setupAppTheme(Activity activity) {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setupAppTheme(this);
		super.onCreate(savedInstanceState);
		registerBaseActivityReceiver(this, _baseActivityReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		_bIsPaused = false;
		// Reset on every resume, so only a start or finish made after this resume can mark the
		// coming pause as internal.
		_bBackgrounding = true;
		if (_gActivityHooks != null) {
			try {
				// Exceptions from the hook are swallowed so they cannot abort the lifecycle call.
				_gActivityHooks.onResume(this);
			} catch (Exception e) {}
		}
		// Cleared after the hook runs, so the hook can still see isStartingFromBackground() return
		// true on a return from background.
		_bStartingFromBackground = false;
	}
	@Override
	protected void onPause() {
		super.onPause();
		_bIsPaused = true;
		if (_gActivityHooks != null) {
			try {
				_gActivityHooks.onPause(this);
			} catch (Exception e) {}
		}
		// Example: the user presses home, so nothing calls start or finish, _bBackgrounding stays
		// true and the static flag becomes true for the next resume.
		if (_bBackgrounding) {
			_bStartingFromBackground = true;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver(this, _baseActivityReceiver);
	}
	@Override
	public void startActivity(Intent intent) {
		// Both flags are cleared before the launch, so the pause it causes is not treated as
		// leaving the app.
		_bStartingFromBackground = false;
		_bBackgrounding = false;
		super.startActivity(intent);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		_bStartingFromBackground = false;
		_bBackgrounding = false;
		super.startActivityForResult(intent, requestCode);
	}
	@Override
	public void finish() {
		// A finish from inside onPause keeps the flags that the pause set.
		if (!_bIsPaused) {
			_bStartingFromBackground = false;
			_bBackgrounding = false;
		}
		super.finish();
	}
	public void finishApp() {
		// Called by the finish-all receiver after finish(), which clears both flags unless paused;
		// this puts them back so the next launch counts as from the background.
		_bStartingFromBackground = true;
		_bBackgrounding = true;
	}
}
