// Stand-in for the Facebook Android SDK (DialogError): a dialog that failed to load.
package com.facebook.android;

public class DialogError extends Throwable {
	/**
	 * Message only; the SDK's also takes a code and URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
