// Stand-in for the in-app billing helper's Base64 decoder, handing on to android.util.Base64.
package com.drabetia.dictionary.chinese.french.util;

public class Base64 {
	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
