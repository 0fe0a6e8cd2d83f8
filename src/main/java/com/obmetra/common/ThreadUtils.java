package com.obmetra.common;

public class ThreadUtils {
	/**
	 * An interrupt ends the sleep early and stays set, so the caller's loop can see it.
	 */
	public static void sleep(long lMillis) {
		try {
			Thread.sleep(lMillis);
		} catch (InterruptedException e) {
			// Thread.sleep cleared the interrupt flag when it threw, so it is set again here.
			Thread.currentThread().interrupt();
		}
	}
}
