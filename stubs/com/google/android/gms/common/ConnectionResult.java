// Stand-in for the Play Services class of that name: the wearable link is a device link that no
// registry here serves. Only the members this project calls.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int API_UNAVAILABLE = 16;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
