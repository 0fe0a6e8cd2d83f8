// Stand-in for the Play Services type of that name (see ConnectionResult): a peer device, made
// by a run or test that pairs it.
package com.google.android.gms.wearable;

public class Node {
	private final String id;
	private final String displayName;

	public Node(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
