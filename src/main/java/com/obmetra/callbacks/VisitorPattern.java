package com.obmetra.callbacks;

public class VisitorPattern {
	/**
	 * One item is passed per call, typed by T.
	 */
	public interface Args1<T> {
		/**
		 * @return true to go on visiting
		 */
		public boolean visit(T arg);
	}
}
