// Stand-in for the Play Services class of that name (see ConnectionResult): the stand-in link
// answers at once, so the result is ready when this is made.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}
}
