/*
 * Holds two values of independent types, each set once in the constructor and read back through
 * get and get2.
 */
package com.obmetra.common;

/**
 * An immutable pair.
 */
public class Tuple<T1, T2> {
	final T1 _first;
	final T2 _second;

	public Tuple(T1 first, T2 second) {
		_first = first;
		_second = second;
	}
	public T1 get() {
		return _first;
	}
	public T2 get2() {
		return _second;
	}
}
