// Stand-in for the Play Services API of that name (see ConnectionResult). getConnectedNodes
// answers the peers that a run or test put in pairedNodes (none by default); peers joining or
// leaving are not announced, so the node listeners are never called.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeApi {
	public interface NodeListener {
		void onPeerConnected(Node peer);
		void onPeerDisconnected(Node peer);
	}

	public static class GetConnectedNodesResult {
		private final List<Node> nodes;

		GetConnectedNodesResult(List<Node> nodes) {
			this.nodes = nodes;
		}

		public List<Node> getNodes() {
			return nodes;
		}
	}

	public final List<Node> pairedNodes = new CopyOnWriteArrayList<Node>();

	public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
		List<Node> nodes = new ArrayList<Node>();
		if (client.isConnected()) {
			nodes.addAll(pairedNodes);
		}
		return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult(nodes));
	}

	public void addListener(GoogleApiClient client, NodeListener listener) {
	}

	public void removeListener(GoogleApiClient client, NodeListener listener) {
	}
}
