package com.obmetra.common;

/**
 * String helpers that accept null wherever a caller may pass one.
 */
public class StringUtils {
	/**
	 * Text after the first strStart up to the next strEnd; a null strEnd means to the end.
	 * Null when str is null or strStart or strEnd is not found.
	 */
	public static String getValueBetween(String str, String strStart, String strEnd) {
		// Starts at index 0, and the moved index is dropped.
		return getValueBetween(str, strStart, strEnd, new Ptr<Integer>(0));
	}
	/**
	 * Searches from the index pIndex holds and, when found, moves it past the strEnd found (to
	 * the end of str for a null strEnd), so repeated calls walk the items one by one.
	 */
	public static String getValueBetween(String str, String strStart, String strEnd,
										Ptr<Integer> pIndex) {
		String output = null;
		if (str != null && strStart != null) {
			// pIndex must hold a non-null Integer, because unboxing null throws
			// NullPointerException.
			int iStart = str.indexOf(strStart, pIndex.get());
			if (iStart >= 0) {
				iStart += strStart.length();
				// With str "a=[x],b=[y]", "[" and "]" from index 0: iStart 3, iEnd 4, "x", index
				// 5; the next call gives "y", index 11.
				int iEnd = (strEnd == null) ? str.length() : str.indexOf(strEnd, iStart);
				// If strEnd is not found, the result is null and pIndex stays where it was.
				if (iEnd >= 0) {
					output = str.substring(iStart, iEnd);
					pIndex.set((strEnd == null) ? iEnd : iEnd + strEnd.length());
				}
			}
		}
		return output;
	}
	/**
	 * Strips one pair of enclosing double or single quotes.
	 */
	public static String removeQuotes(String str) {
		String output = str;
		if (str != null && str.length() >= 2) {
			char c = str.charAt(0);
			// Both ends must be the same quote character, so "'a\"" is left as it is and "''"
			// becomes "".
			if ((c == '"' || c == '\'') && str.charAt(str.length() - 1) == c) {
				output = str.substring(1, str.length() - 1);
			}
		}
		return output;
	}
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}
	public static boolean equals(String str1, String str2) {
		return (str1 == null) ? (str2 == null) : str1.equals(str2);
	}
	public static int toint(String str, int iDefault) {
		int output = iDefault;
		if (str != null) {
			try {
				// Surrounding whitespace is trimmed. Non-numeric text, or a number outside int
				// range, gives iDefault.
				output = Integer.parseInt(str.trim());
			} catch (NumberFormatException e) {}
		}
		return output;
	}
	public static int toint(String str) {
		return toint(str, 0);
	}
}
