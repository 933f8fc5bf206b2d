// Stand-in for Facebook Audience Network's AdError: the error an offline load reports.
package com.facebook.ads;

public class AdError {
	public final String message;

	public AdError(String message) {
		this.message = message;
	}
}
