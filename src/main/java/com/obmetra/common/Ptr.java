package com.obmetra.common;

/**
 * A value a callee can replace, as an out parameter.
 */
public class Ptr<T> {
	/**
	 * Package-visible, so classes in this package can read or write it directly.
	 */
	T _value;

	public Ptr(T value) {
		_value = value;
	}
	public T get() {
		return _value;
	}
	public void set(T value) {
		_value = value;
	}
}
