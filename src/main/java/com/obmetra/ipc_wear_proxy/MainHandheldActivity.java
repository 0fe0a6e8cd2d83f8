/*
 * Handheld screen that shows the IPC app name, the paired watch name, a connection status and a
 * debug line describing the latest wear message traffic. onCreate finds the views and sets up a
 * launch button that sends the launch message from a background thread. It then registers this
 * activity with the HandheldWatchUtils singleton, the camera-list and logout handlers, and the
 * broadcast receiver's listener set; onDestroy removes the same four registrations. onResume and
 * the refresh menu item both call updateConnection. Every notify callback posts its view change
 * through runOnUiThread, so any thread may call them.
 */
package com.obmetra.ipc_wear_proxy;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmetra.ipc_wear_proxy.messages.CameraListRequestHandler;
import com.obmetra.ipc_wear_proxy.messages.CameraLogoutHandler;
import com.obmetra.ipc_wear_proxy.messages.LaunchAppHandler;
import com.obmetra.ipc_wear_proxy.messages.MessageHandler;

public class MainHandheldActivity extends ActionBarActivity implements 
                HandheldWatchUtils.EventListener, CameraListRequestHandler.HandlerListener, CameraLogoutHandler.HandlerListener, IpcAppBroadcastReceiver.ReceiverListener {
	public final static String TAG = MainHandheldActivity.class.getSimpleName();
	
    // ---------------------------------------------------------
    // Lifecycle Events
    // ---------------------------------------------------------
    // <editor-fold defaultstate="show" desc="Lifecycle Events">
	TextView _txtIpcName;
	/**
	 * Bound once in onCreate; the notify callbacks write to these views only inside runOnUiThread
	 * runnables.
	 */
	TextView _txtWearName;
	TextView _txtStatus;
	TextView _txtDebug;
	Button _btnLaunch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_handheld_activity);

        _txtIpcName = (TextView) findViewById(R.id.txtIpcName);
        _txtWearName = (TextView) findViewById(R.id.txtWearName);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _txtDebug = (TextView) findViewById(R.id.txtDebug);
        _btnLaunch = (Button) findViewById(R.id.btnLaunch);
        
        _btnLaunch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LaunchAppHandler.initiateRequest does all its work on this new thread rather
				// than the UI thread, including its app-info reload and the send; its boolean
				// result is discarded here.
				Thread t = new Thread() {
					@Override
					public void run() {
				        LaunchAppHandler.initiateRequest(getApplicationContext());
					}
				};
				t.start();
			}
		});

        // Only the app name is known at creation; the other texts stay empty until
        // updateConnection or a notify callback fills them.
        _txtIpcName.setText(IpcAppUtils.getAppName(getApplicationContext()));
        _txtWearName.setText("");
        _txtStatus.setText("");
        _txtDebug.setText("");

        // Each registration here has a matching removal in onDestroy; dropping one would leave
        // that listener set holding a destroyed activity.
        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(getApplicationContext());
        watchUtils.addListener(this);
        
        CameraListRequestHandler listHandler = MessageHandler.getHandler(CameraListRequestHandler.class);
        listHandler.addListener(this);
        CameraLogoutHandler logoutHandler = MessageHandler.getHandler(CameraLogoutHandler.class);
        logoutHandler.addListener(this);
       
        IpcAppBroadcastReceiver.getListeners().addListener(this);
	}

	/**
	 * Called on resume and on refresh: with no current wear id it only asks for a connection and
	 * ignores the returned code, so the name appears later through notifyConnectedToWearDevice;
	 * otherwise it shows the current name and last status.
	 */
	void updateConnection() {
        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(getApplicationContext());
        
        if(watchUtils.getCurrentWearId() == null) {
        	watchUtils.connectToWearDevice();
        }
        else {
            _txtWearName.setText(watchUtils.getCurrentWearName());
            _txtStatus.setText(watchUtils.getLastStatus());
        }
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        
        updateConnection();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HandheldWatchUtils watchUtils = HandheldWatchUtils.getSingleton(getApplicationContext());
        watchUtils.removeListener(this);
 
        CameraListRequestHandler listHandler = MessageHandler.getHandler(CameraListRequestHandler.class);
        listHandler.removeListener(this);
        CameraLogoutHandler logoutHandler = MessageHandler.getHandler(CameraLogoutHandler.class);
        logoutHandler.removeListener(this);
        
        IpcAppBroadcastReceiver.getListeners().removeListener(this);
    }
    // </editor-fold>
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Refresh is consumed here; any other item, including Home/Up, falls through to the
    	// superclass.
    	boolean bHandled = false;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_refresh) {
        	updateConnection();
        	bHandled = true;
        }
        if(!bHandled)
        	bHandled = super.onOptionsItemSelected(item);

        return bHandled;
    }

    
    
	@Override public void notifyStatusChange(final String strStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_txtStatus.setText(strStatus);
			}
		});
	}

	/**
	 * Only the name is shown; the device id is not used by this screen.
	 */
	@Override public void notifyConnectedToWearDevice(final String strDeviceId, final String strDeviceName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtWearName.setText(strDeviceName);
			}
		});
	}

	/**
	 * A disconnect or a failed connection clears the name but leaves the status text as it was.
	 */
	@Override public void notifyDisconnectedWearDevice(final String strDeviceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtWearName.setText("");
			}
		});
	}

	@Override public void notifyConnectionFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtWearName.setText("");
			}
		});
	}
	
    @Override
	public void notifyCameraListRequest(String strPath) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtDebug.setText("Wear request for camera list");
			}
		});
	}

	@Override
	public void notifyCameraListResponse(final int iResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtDebug.setText("App response to get camera list = " + iResult);
			}
		});
	}

	
    @Override
	public void notifyLogoutRequest(String strPath) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtDebug.setText("Wear request for logout");
			}
		});
	}

	@Override
	public void notifyLogoutResponse(final int iResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtDebug.setText("App response to logout = " + iResult);
			}
		});
	}
    @Override
	public void notifyLaunchRequest() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtDebug.setText("App request to launch wear app");
			}
		});
	}

	/**
	 * Shows the launch outcome as a raw number beside the request message set by
	 * notifyLaunchRequest.
	 */
	@Override
	public void notifyLaunchResponse(final int iResult) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		        _txtDebug.setText("Launch wear app = " + iResult);
			}
		});
	}
    
}
