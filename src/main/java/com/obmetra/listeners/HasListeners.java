/*
 * Declares the contract for an object that keeps listeners of one type, counts them and can be
 * closed.
 */
package com.obmetra.listeners;

public interface HasListeners<DerivedListener> {
	public void addListener(DerivedListener listener);
	public void removeListener(DerivedListener listener);
	public int getListenerCount();
	public void close();
	public boolean isClosed();
}
