/*
 * Keeps one shared Wearable API connection from the handheld and tracks which wear node, if any,
 * is current. connect builds and starts a GoogleApiClient, and its onConnected callback runs
 * updateWearNode. That asks a worker thread for the connected nodes, adopts the first one, and
 * registers this object as a node listener, so later peer connect and disconnect events keep
 * _strWearNodeId current. A failed or suspended connection is torn down through disconnect. Status
 * text and connection events are passed on to registered EventListener objects.
 */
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

public class HandheldWatchUtils extends InterfaceListeners<HandheldWatchUtils.EventListener> 
							implements GoogleApiClient.ConnectionCallbacks
						             , GoogleApiClient.OnConnectionFailedListener 
						           	, NodeApi.NodeListener 
{
    static final String TAG = HandheldWatchUtils.class.getSimpleName();

	/**
	 * Private so that the only instance comes from getSingleton; the context kept is the one
	 * passed at first creation.
	 */
	private HandheldWatchUtils(Context ctx) {
		super(EventListener.class);
		_ctx = ctx;
	}
	
	Context _ctx;
	GoogleApiClient _googleApiClient;
	/**
	 * True while this object is registered as a node listener on the current client; disconnect
	 * clears it so that a new client gets its own registration.
	 */
	boolean _bNodeListenerRegistered;
	/**
	 * Id of the adopted wear node; null means no device is known, and connectToWearDevice and the
	 * broadcast receiver both test for that.
	 */
	String _strWearNodeId;
	String _strWearNodeName;
	String _strLastStatus;


	/**
	 * Returning true means the connection was started, not that it finished, because
	 * GoogleApiClient.connect is asynchronous and the outcome arrives later in onConnected or
	 * onConnectionFailed. An old client is torn down first, and a failed call ends with
	 * _googleApiClient set to null.
	 */
	boolean connect() 
	{
		boolean output = false;

        if (_googleApiClient != null) {
            disconnect();
        }

        _strWearNodeId = null;
        _strWearNodeName = null;

        try {
			_googleApiClient = new GoogleApiClient.Builder(_ctx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
        }		
		catch (Exception e) {
			setStatus("Failed to create Google Play Services: " + e.getMessage());
		}

        if (_googleApiClient != null) {
			setStatus("Connecting...");
			try {
	        	_googleApiClient.connect();
	            output = true;
			}
			catch (Exception e) {
				setStatus("Connect failed: " + e.getMessage());
			}
        }

        if (!output) {
            disconnect();
        }

        return output;
	}

	/**
	 * Clears the node fields even when there is no client. Callback unregistering sits outside the
	 * try, so it still runs if removeListener or disconnect throws; status is set only when a
	 * client was released.
	 */
	void disconnect() 
	{
        _strWearNodeId = null;
        _strWearNodeName = null;

        if (_googleApiClient != null) {
			try {
				if (_bNodeListenerRegistered) {
	            	Wearable.NodeApi.removeListener(_googleApiClient, this);
	            	_bNodeListenerRegistered = false;
				}
            	_googleApiClient.disconnect();
			}
			catch (Exception e) {
				Log.e(TAG, "disconnect failed", e);
			}
        	_googleApiClient.unregisterConnectionCallbacks(this);
        	_googleApiClient.unregisterConnectionFailedListener(this);
            _googleApiClient = null;

			setStatus("Disconnected.");
        }
	}

	/**
	 * ensure google api client ready and a wear device is connected.
	 * 
	 * @return	0 - failed to connect to a wear device<br>
	 * 			1 - already connected<br>
	 *          2 - connection started just now
	 */
	public int connectToWearDevice() 
	{
		int iResult;

		// Result 1 needs both a client and an adopted node. A client that is still connecting, or
		// has found no watch, falls through to connect, which rebuilds it and returns 2.
		if (_googleApiClient != null && _strWearNodeId != null) {
			iResult = 1;
		} 
		else if (!connect()) {
            Log.d(TAG, "connect to wear device failed");
            iResult = 0;
		} 
		else {
		    iResult = 2;
		}

        return iResult;
	}

	public GoogleApiClient getGoogleApiClient() { return _googleApiClient; }

	void asyncGetConnectedWearId(final VisitorPattern.Args1<Node> callback) 
	{
		// await blocks until the node query ends, so it runs on its own thread. callback.visit is
		// then called on that thread with the first connected node, or with null when the client
		// is not connected, no node is connected or the query throws.
		Thread t = new Thread() {
			@Override
			public void run() {
				Node output = null;
		        if (_googleApiClient != null && _googleApiClient.isConnected()) {
					try {
			            NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(_googleApiClient).await();
			            List<Node> listNodes = nodes.getNodes();
			            if (listNodes.size() > 0) {
			            	output = listNodes.get(0);
			            }

					    if (!_bNodeListenerRegistered) {
				            Wearable.NodeApi.addListener(_googleApiClient, HandheldWatchUtils.this);
							_bNodeListenerRegistered = true;
					    }
					}
					catch (Exception e) {
						Log.e(TAG, "add node listener failed", e);
					}
				}

		        callback.visit(output);
			}
		};
		t.start();
	}

	public void updateWearNode() 
	{
        asyncGetConnectedWearId(new VisitorPattern.Args1<Node>() {
	    		@Override
	    		public boolean visit(Node node) {
			        if (node != null) {
			        	// Listeners hear about a node only when its id differs from the current
			        	// one, so repeated queries for the same watch fire no event. A null node
			        	// changes the status but keeps any node already adopted.
			        	if (!StringUtils.equals(_strWearNodeId, node.getId())) {
				        	_strWearNodeId = node.getId();
				        	_strWearNodeName = node.getDisplayName();
				        	fire.notifyConnectedToWearDevice(_strWearNodeId, _strWearNodeName);
							setStatus("Connected to wear device '" + _strWearNodeName + "'.");
			        	}
			        }
			        else {
				        setStatus("No wear device found. Pair watch with phone and keep within close proximity.");
			        }

			        return true;
	    		}
        	}
        );
	}

    public String getCurrentWearId() { return _strWearNodeId; }
    public String getCurrentWearName() { return _strWearNodeName; }

	public String getLastStatus() { return _strLastStatus; }
	void setStatus(String str) {
		_strLastStatus = str;
		fire.notifyStatusChange(_strLastStatus);
	}
	
	static public interface EventListener {
		public void notifyStatusChange(String str);
		public void notifyConnectionFailed();
		public void notifyConnectedToWearDevice(String strWearId, String strWearName);
		public void notifyDisconnectedWearDevice(String strWearId);
	}
	
	static HandheldWatchUtils g_singleton;
	/**
	 * Double-checked lazy creation. A null context returns the existing instance, or null if none
	 * exists yet.
	 */
	public static HandheldWatchUtils getSingleton(Context ctx) {
		if (g_singleton == null && ctx != null) {
			synchronized (HandheldWatchUtils.class) {
				if (g_singleton == null) {
					g_singleton = new HandheldWatchUtils(ctx);
				}
			}
		}
		return g_singleton;
	}

	// IMPLEMENT INTERFACES
    @Override
    public void onConnected(Bundle bundle) {
    	Log.d(TAG, "onConnected: " + bundle);
    	updateWearNode();
    }

    @Override
    public void onConnectionSuspended(int i) {
    	Log.d(TAG, "onConnectionSuspended: " + i);
    	// disconnect runs first, so its "Disconnected." status is overwritten by the more specific
    	// reason set below.
    	disconnect();
		fire.notifyConnectionFailed();
        setStatus("Connection suspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	Log.d(TAG, "onConnectionFailed: " + result);
    	disconnect();
		fire.notifyConnectionFailed();
    	// API_UNAVAILABLE gets a pairing hint; any other result, including null, is shown in its
    	// string form.
    	if (result != null && result.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
    		setStatus("Connection failed: make sure to pair watch with phone first.");
    	}
    	else {
            setStatus("Connection failed: " + result);
    	}
    }

	@Override
	public void onPeerConnected(Node peer) { 
        // A connecting peer is adopted only when no node is current, so a second watch does not
        // replace the first.
        if (peer != null && _strWearNodeId == null) {
        	_strWearNodeId = peer.getId();
        	_strWearNodeName = peer.getDisplayName();
        	fire.notifyConnectedToWearDevice(_strWearNodeId, _strWearNodeName);
			setStatus("Connected to wear device '" + _strWearNodeName + "'.");
        }
	}

	@Override
	public void onPeerDisconnected(Node peer) { 
        if (peer != null && StringUtils.equals(_strWearNodeId, peer.getId())) {
        	_strWearNodeId = null;
        	_strWearNodeName = null;
        	fire.notifyDisconnectedWearDevice(peer.getId());
			setStatus("Disconnected wear device '" + peer.getId() + "'.");
        }
	}
}
