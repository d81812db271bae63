// Stand-in for the legacy Google ads SDK (AdRequest.ErrorCode): names for the ad error codes,
// in the order of their numbers.
package com.google.ads;

public final class AdRequest {
	public enum ErrorCode {
		INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
	}
}
