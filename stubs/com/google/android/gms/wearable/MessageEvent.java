// Stand-in for the Play Services type of that name (see ConnectionResult): a run passes a
// message on by handing one to a listener service's onMessageReceived.
package com.google.android.gms.wearable;

public class MessageEvent {
	private final String sourceNodeId;
	private final String path;
	private final byte[] data;

	public MessageEvent(String sourceNodeId, String path, byte[] data) {
		this.sourceNodeId = sourceNodeId;
		this.path = path;
		this.data = data;
	}

	public String getSourceNodeId() {
		return sourceNodeId;
	}

	public String getPath() {
		return path;
	}

	public byte[] getData() {
		return data;
	}
}
