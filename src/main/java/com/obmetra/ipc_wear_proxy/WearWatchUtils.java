package com.obmetra.ipc_wear_proxy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.obmetra.callbacks.VisitorPattern;
import com.obmetra.common.StringUtils;
import com.obmetra.listeners.InterfaceListeners;

import java.util.List;

// fire.notifyConnectedToHandheldDevice on connect
// fire.notifyConnectionFailed on error

public class WearWatchUtils extends InterfaceListeners<WearWatchUtils.EventListener> implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		NodeApi.NodeListener
{
	/**
	 * Log tag shared by every message from this class.
	 */
	static final String TAG = WearWatchUtils.class.getSimpleName();
	
	Context _ctx;
	GoogleApiClient _googleApiClient;
	String _strHandheldNodeId;
	String _strHandheldNodeName;
	String _strLastStatus;
	boolean _bNodeListenerRegistered;
	
	private WearWatchUtils(Context ctx) {
		super(EventListener.class);
		_ctx = ctx;
	}//WearWatchUtils
	
	/**
	 * Always starts from a fresh client, dropping any existing one first; returns true once
	 * connect() has been issued, which is not yet a live connection.
	 */
	boolean connect() 
	{
		boolean output = false;

		if (_googleApiClient != null) {
			disconnect();
		}//if
		{
			// Cleared here too because disconnect() only runs when a client exists.
			_strHandheldNodeId = null;
			_strHandheldNodeName = null;
			
			try {
				_googleApiClient = new GoogleApiClient.Builder(_ctx)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(Wearable.API)
					.build();
			}
			catch (Exception ex) {
				setStatus("Failed to create Google Play Services: " + ex.getMessage());
			}
		}
		
		if (_googleApiClient != null) 
		{
			setStatus("Connecting...");

			try {
				
				_googleApiClient.connect();
				output = true;
			}//try
			catch (Exception ex) {
				setStatus("Connect failed: " + ex.getMessage());
			}//catch
		}//if
		
		// Any failure leaves no half-built client behind; disconnect() is a no-op when building
		// failed and the client is still null.
		if (!output)
			disconnect();

		return output;
	}//connect
	
	/**
	 * Safe to call repeatedly; with no client it only clears the node fields and posts no status.
	 */
	void disconnect() {
		_strHandheldNodeId = null;
		_strHandheldNodeName = null;
		
		if (_googleApiClient != null) 
		{
			try {
				// The node listener must be removed while the client is still connected, so this
				// runs before disconnect().
				if (_bNodeListenerRegistered) {
					Wearable.NodeApi.removeListener(_googleApiClient, this);
					_bNodeListenerRegistered = false;
				}//if
				
				_googleApiClient.disconnect();
			}
			catch (Exception ex) {
				Log.e(TAG, "disconnect failed", ex);
			}//catch
			
			// Unregistering happens even if disconnect threw, so a dropped client can no longer
			// call back into this object.
			_googleApiClient.unregisterConnectionCallbacks(this);
			_googleApiClient.unregisterConnectionFailedListener(this);
			_googleApiClient = null;

			setStatus("Disconnected.");
		}//if
	}//disconnect
	
	/** Connect to handheld device */
	public boolean connectToHandheldDevice() {
		return connect();
	}//connectToHandheldDevice
	
	/** Return google api interface.
	 * @return the api client */
	public GoogleApiClient getGoogleApiClient() { return _googleApiClient; }

	/**
	 * Runs on a new thread because await() blocks; the callback also runs on that thread and gets
	 * null when not connected, when no node is found or when the query throws.
	 */
	void asyncGetConnectedHandheldId(final VisitorPattern.Args1<Node> callback) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Node output = null;

				if (_googleApiClient != null && _googleApiClient.isConnected()) {
					try {
						NodeApi.GetConnectedNodesResult nodes =
							Wearable.NodeApi.getConnectedNodes(_googleApiClient).await();
						List<Node> conNodes = nodes.getNodes();
						if (conNodes.size() > 0) {
							// Only the first connected node is used; any others are ignored.
							output = conNodes.get(0);
						}//if
						
						// The listener is registered at most once per client; disconnect() clears
						// the flag so the next client registers again.
						if (!_bNodeListenerRegistered) {
							Wearable.NodeApi.addListener(_googleApiClient, WearWatchUtils.this);
							_bNodeListenerRegistered = true;
						}//if
					}//try
					catch (Exception ex) {
						Log.e(TAG, "add node listener failed", ex);
					}
				}

				callback.visit(output);
			}
		};
		
		t.start();
	}//asyncGetConnectedHandheldId
	
	/** Get connected handheld device and update members */
	public void updateHandheldNode() 
	{
		// Listeners are notified only when the node id changes, so repeated calls with the same
		// node post no new status.
		asyncGetConnectedHandheldId(new VisitorPattern.Args1<Node>() {
			@Override
			public boolean visit(Node node) {
				if (node != null) {
					if (!StringUtils.equals(_strHandheldNodeId, node.getId())) {
						_strHandheldNodeId = node.getId();
						_strHandheldNodeName = node.getDisplayName();
						fire.notifyConnectedToHandheldDevice(_strHandheldNodeId, _strHandheldNodeName);
						setStatus("Connected to wear device '" + _strHandheldNodeName + "'.");
					}//if
				}//if
				else {
					setStatus("No handheld device found. Pair watch with phone and keep within close proximity.");
				}//else
				return true;
			}//visit
		});
		
	}//updateHandheldNode
	
	/** Returns current handheld id. 
	 * @return the current handheld id */
	public String getCurrentHandheldId() { return _strHandheldNodeId; }
	
	/** Returns current handheld name. 
	 * @return the current handheld name */
	public String getCurrentHandheldName() { return _strHandheldNodeName; }

	/** Returns last status. 
	 * @return the last status message */
	public String getLastStatus() { return _strLastStatus; }
	

	/**
	 * Every status change is both stored and broadcast to listeners.
	 */
	void setStatus(String strStatus) {
		_strLastStatus = strStatus;
		fire.notifyStatusChange(_strLastStatus);
	}//setStatus
	
//////////////////////////////////////////////////////////////////////////////////
public interface EventListener {
	/** Called on status change 
	 * @param strStatus status string */
	void notifyStatusChange(String strStatus);
	/** Called on connection failed */
	void notifyConnectionFailed();
	/** Called on connect to handheld
	 * @param strNodeId node id 
	 * @param strNodeName node name */
	void notifyConnectedToHandheldDevice(String strNodeId, String strNodeName);
	/** Called on disconnect from handheld 
	 * @param strNodeId node id */
	void notifyDisconnectedHandheldDevice(String strNodeId);
}//EventListener
//////////////////////////////////////////////////////////////////////////////////

	static WearWatchUtils g_singleton;
	
	/** Returns the global singleton.
	 * @param ctx app or activity context
	 * @return the single instance of this object */
	public static WearWatchUtils getSingleton(Context ctx) 
	{
		// Double-checked creation; a null context returns the existing instance, or null if none
		// was made yet.
		if (g_singleton == null && ctx != null) {
			synchronized (WearWatchUtils.class) {
				if (g_singleton == null) {
					g_singleton = new WearWatchUtils(ctx);
				}//if
			}//sync
		}//if
		
		return g_singleton;
	}//getSingleton

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d (TAG, "onConnected: " + connectionHint );
		// The node lookup starts only after the client reports connected, since the lookup needs a
		// connected client.
		updateHandheldNode();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended: " + cause);
		// A suspended connection is torn down fully rather than left to resume, so
		// connectToHandheldDevice() must be called again.
		disconnect();
		fire.notifyConnectionFailed();
		setStatus("Connection suspended: " + cause);
	}//onConnectionSuspended

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "onConnectionFailed: " +  result);
		disconnect();
		fire.notifyConnectionFailed();
		// error code 16: wearable API not available
		if (result!=null && result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) 
			setStatus("Connection failed: make sure to pair watch with phone first.");
		else 
			setStatus("Connection failed: " + result);
	}
	
	//NodeListener
	@Override
	public void onPeerConnected(Node node) {
		// A peer is adopted only when no handheld is known yet; an existing one is not replaced.
		if (node != null && _strHandheldNodeId == null) {
			_strHandheldNodeId = node.getId();
			_strHandheldNodeName = node.getDisplayName();
			fire.notifyConnectedToHandheldDevice(_strHandheldNodeId, _strHandheldNodeName);
			setStatus("Connected to handheld device '" + _strHandheldNodeName + "'.");
		}//if
	}//onPeerConnected

	@Override
	public void onPeerDisconnected(Node node) {
		// Only a disconnect of the tracked handheld clears state; other nodes are ignored.
		if (node != null && StringUtils.equals(_strHandheldNodeId, node.getId())) {
			_strHandheldNodeId = null;
			_strHandheldNodeName = null;
			fire.notifyDisconnectedHandheldDevice(node.getId());
			setStatus("Disconnected handheld device '" + node.getId() + "'.");
		}//if
	}

}//class WearWatchUtils
