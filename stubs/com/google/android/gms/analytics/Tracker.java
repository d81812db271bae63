// Stand-in for Google Analytics (Tracker): a tracker that sends nothing.
package com.google.android.gms.analytics;

/**
 * Lacks the library's send and set methods.
 */
public final class Tracker {
	Tracker() {
	}
}
