/*
 * Turns the query part of a URL into an ordered list of key/value Tuples, finds values by name,
 * and builds query strings from such lists. Parsing takes the text after "?", splits it on "&",
 * and splits each piece on its first "=". Values are not URL-decoded while parsing. Building
 * encodes values and expands String arrays into repeated keys.
 */
package com.obmetra.jsputils;

import android.util.Log;

import com.obmetra.common.StringUtils;
import com.obmetra.common.Tuple;

import java.util.ArrayList;
import java.util.List;

public class ParamUtils {
    static final String TAG=ParamUtils.class.getSimpleName();
    
	/**
	 * Pieces with no "=", or with "=" as the first character (an empty key), are dropped. The
	 * value keeps any later "=": for "a=1&k=x=y&b=&=z&c", the result is (a,"1"), (k,"x=y"),
	 * (b,"").
	 */
	static List<Tuple> parseParameters(String strLine, boolean bUppercaseKey) {
		String strSeparatedBy="&";
		ArrayList<Tuple> output=new ArrayList<Tuple>();
		if (null!=strLine) {
			String[] arrParams=strLine.split(strSeparatedBy);
			for (String param : arrParams) {
				String[] arrParts=null;
                int iStart=param.indexOf('=');
                // iStart is the first "=", so only the key part can never contain "=".
                if (iStart>0) {
                    if ((iStart+1) <= param.length()) {
                        String strKey=param.substring(0, iStart);
                        String strValue="";
                        if ((iStart+1)<param.length()) {
                            strValue=param.substring(iStart+1);
                        }
                        arrParts=new String[2];
                        arrParts[0]=strKey;
                        arrParts[1]=strValue;
                    }
                }
				if (null!=arrParts && 2==arrParts.length && null!=arrParts[0] && null!=arrParts[1]) {
					String strKey=arrParts[0];
					// The key is uppercased before it is trimmed and its quotes removed.
					if (bUppercaseKey) {
						strKey=strKey.toUpperCase();
					}
					strKey=StringUtils.removeQuotes(strKey.trim());
					// Unlike the key, the value is not trimmed, so surrounding spaces survive.
					String strValue=arrParts[1];
					strValue=StringUtils.removeQuotes(strValue);
					output.add(new Tuple(strKey, strValue));
				}
			}
		}
		return output;
	}
	
	/**
	 * Parse URL parameters
	 */
	public static List<Tuple> getParameters(String strUrl) {
		String strLine=null;
		// Stays null only for a null URL; otherwise it is a list, which is empty when nothing
		// parses.
		List<Tuple> output=null;
		if (null!=strUrl) {
			strLine=StringUtils.getValueBetween(strUrl, "?", null);
			// Keys are kept in their original case, so any name matching has to ignore case, as
			// getParameterValue does.
			output=parseParameters(strLine, false);
            
		}
		return output;
	}
	
	/**
	 * Get parameter from parsed URL parameters (case-insensitive name, first match wins)
	 */
	public static String getParameterValue(List<Tuple> params, String strParameter) {
		// Stays null if the list is null, the name is empty, no name matches, or a non-String
		// entry makes a cast fail; that failure is caught and logged.
		String output=null;
        try {
    		if (null!=params && !StringUtils.isEmpty(strParameter)) {
                for (Tuple pair : params) {
                    String strName=(String)pair.get();
                    if (strParameter.equalsIgnoreCase(strName)) {
                        output=(String)pair.get2();
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getParameterValue() exceptioned: " + ex, ex);
        }
		return output;
	}
	
	/**
	 * Get parameter from a URL
	 */
	public static String getParameterValue(String strUrl, String strParameter) {
		List<Tuple> list=getParameters(strUrl);
		String output=getParameterValue(list, strParameter);
		return output;
	}
	
	/**
	 * Transform parameters into URL query string
	 */
	public static String toQueryString(List<Tuple> list) {
		// Keys are appended unencoded and only values are encoded. For example,
		// [("b",["1","2"]),("c","3")] gives "b=1&b=2&c=3"; "&" is added only once output is
		// non-empty.
		StringBuffer output=new StringBuffer();
		for (Tuple pair : list) {
			String key=(String)pair.get();
			Object value=pair.get2();
			
			// Values that are neither a String nor an array are skipped without output.
			if (String.class.isInstance(value)) {
				String strValue=(String)value;
				if (output.length()>0) {
					output.append("&");
				}
				output.append(key).append("=").append(EncodingUtils.urlEncode(strValue));
			}
			else if (value.getClass().isArray()){
                String[] values=(String[])value;
				for (int i=0;i<values.length;i++) {
					if (output.length()>0) {
						output.append("&");
					}
					output.append(key).append("=").append(EncodingUtils.urlEncode(values[i]));
				}
			}
		}
		return output.toString();
	}

}
