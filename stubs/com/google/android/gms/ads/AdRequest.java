/*
 * A plain stand-in for the ad library's AdRequest: a request with nothing in it, made by its
 * Builder. No ad service is rebuilt.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
