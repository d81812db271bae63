// Stand-in for the Facebook Android SDK (FacebookError): an error the server reports, with its type.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private final String errorType;

	public FacebookError(String message, String errorType) {
		super(message);
		this.errorType = errorType;
	}

	public String getErrorType() {
		return errorType;
	}
}
