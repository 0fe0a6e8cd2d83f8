// Stand-in for the Play Services API of that name (see ConnectionResult). sendMessage records
// each message that a connected client sends to a paired node in sent, where a run or test reads
// it; it delivers nothing by itself.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {
	public static class Sent {
		public final String nodeId;
		public final String path;
		public final byte[] data;

		Sent(String nodeId, String path, byte[] data) {
			this.nodeId = nodeId;
			this.path = path;
			this.data = data;
		}
	}

	public final List<Sent> sent = new CopyOnWriteArrayList<Sent>();

	/**
	 * Void here, while Play Services returns a pending SendMessageResult.
	 */
	public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		if (client.isConnected()) {
			for (Node node : Wearable.NodeApi.pairedNodes) {
				if (node.getId().equals(nodeId)) {
					sent.add(new Sent(nodeId, path, data));
					break;
				}
			}
		}
	}
}
