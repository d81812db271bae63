// Stand-in for the in-app billing helper's Base64 decoder (its exception for bad input).
package com.drabetia.dictionary.chinese.french.util;

public class Base64DecoderException extends Exception {
	public Base64DecoderException(String message) {
		super(message);
	}
}
