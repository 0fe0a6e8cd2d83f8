package com.obmetra.commons;

public final class R {
	public static final class layout {
		public static final int question_dialog = 0x7f030018;
	}
	public static final class id {
		public static final int question;
		public static final int input;
		public static final int inputButton;
		public static final int password;
		public static final int inputLayout;
		public static final int last_exports_label;

	    static {
	    	question			= 0x7f0d004b;
	    	input				= 0x7f0d004d;
	    	inputButton			= 0x7f0d004e;
	    	inputLayout			= 0x7f0d004c;
	    	last_exports_label	= 0x7f0d0050;
	    	password			= 0x7f0d004f;
	    }
	}
}
