/*
 * Entry screen that connects to the handheld, initializes the proxy, then opens the camera list.
 * On resume it listens to the WearWatchUtils singleton and InitializeProxyHandler. If no handheld
 * is known yet, it connects and waits for notifyConnectedToHandheldDevice; otherwise it goes
 * straight to initialization. handleOnConnected starts one worker thread that sends up to five
 * init requests 500 ms apart and stops once notifyProxyIsInitialized sets the volatile flag. The
 * UI then shows failure or launches the list. Every pause unregisters, interrupts the worker and
 * finishes.
 */
package com.obmetra.ipc_wear_proxy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.obmetra.common.ThreadUtils;
import com.obmetra.ipc_wear_proxy.messages.InitializeProxyHandler;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

public class MainWearActivity extends BaseActivity
							implements WearWatchUtils.EventListener,
										InitializeProxyHandler.ResponseListener {
	private TextView _txtStatus;
	Thread _threadInitializeProxy;
	/**
	 * Volatile because the response callback writes it while the worker thread and the UI read it.
	 */
	volatile boolean _bProxyInitialized;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_wear_activity);
		_txtStatus = (TextView)findViewById(R.id.txtStatus);

		WearWatchUtils.getSingleton(getApplicationContext());
	}
	@Override
	protected void onResume() {
		super.onResume();
		WearWatchUtils watchUtils = WearWatchUtils.getSingleton(getApplicationContext());
		watchUtils.addListener(this);
		InitializeProxyHandler initHandler =
						MessageHandler.getHandler(InitializeProxyHandler.class);
		initHandler.addListener(this);

		// A null id means no handheld is connected yet, so the connect callback will drive
		// initialization.
		if (watchUtils.getCurrentHandheldId()==null) {
			_txtStatus.setText(R.string.status_connecting);
			watchUtils.connectToHandheldDevice();
		} else {
			handleOnConnected();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		WearWatchUtils watchUtils = WearWatchUtils.getSingleton(getApplicationContext());
		watchUtils.removeListener(this);
		InitializeProxyHandler initHandler =
						MessageHandler.getHandler(InitializeProxyHandler.class);
		initHandler.removeListener(this);

		if (_threadInitializeProxy!=null && _threadInitializeProxy.isAlive()) {
			_threadInitializeProxy.interrupt();
		}
		finish();
	}
	/**
	 * Synchronized, with a null check, so resume and the connect callback cannot both start a
	 * thread; the field is never reset, so later calls do nothing.
	 */
	synchronized void handleOnConnected() {
		if (_threadInitializeProxy == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_txtStatus.setText(R.string.status_initializing_proxy);
				}
			});
			_threadInitializeProxy = new Thread() {
				public void run() {
					// Worst case is five rounds of 500 ms each, about 2.5 s plus request time,
					// before failure is shown.
					for(int i=0; i<5; i++) {
						if (Thread.currentThread().isInterrupted()) {
							break;
						}
						boolean bOk = InitializeProxyHandler.initiateRequest(getApplicationContext());
						// A failed send stops the retries at once, and the flag is still false, so
						// failure is shown.
						if (!bOk) {
							break;
						}
						ThreadUtils.sleep(500L);
						// Checked after the sleep so each reply has 500 ms to arrive.
						if (_bProxyInitialized) {
							break;
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!_bProxyInitialized) {
								_txtStatus.setText(R.string.status_initialize_proxy_failed);
							} else {
								_txtStatus.setText(R.string.status_initialized_proxy);

								Intent i = new Intent(MainWearActivity.this,
														ListCamerasActivity.class);
								startActivity(i);
								// Finished after launching the list so that back does not return
								// here.
								finish();
							}
						}
					});
				}
			};
			_threadInitializeProxy.start();
		}
	}
	@Override
	public void notifyStatusChange(String strStatus) {
	}
	@Override
	public void notifyConnectedToHandheldDevice(String strDeviceId,
											String strDeviceName) {
		handleOnConnected();
	}
	@Override
	public void notifyDisconnectedHandheldDevice(String strDeviceId) {
	}
	@Override
	public void notifyConnectionFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_txtStatus.setText(R.string.status_connect_failed);
			}
		});
	}
	@Override
	public void notifyProxyIsInitialized() {
		_bProxyInitialized = true;
	}
}
