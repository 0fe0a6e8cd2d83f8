package com.obmetra.jsputils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class EncodingUtils {
	/**
	 * UTF-8 form encoding, so the result holds no ',', '{', '}' or spaces.
	 */
	public static String urlEncode(String str) {
		String output = null;
		try {
			// A null str is not caught here, since only the encoding-name exception is handled.
			output = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
		return output;
	}
	/**
	 * Inverse of urlEncode; null for text it cannot decode.
	 */
	public static String decodeVar(String str) {
		String output = null;
		try {
			// Every exception is caught, so a null str or a malformed escape such as "%zz" gives
			// null.
			output = URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {}
		return output;
	}
}
