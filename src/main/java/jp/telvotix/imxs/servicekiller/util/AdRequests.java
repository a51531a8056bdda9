/*
 * Ad helpers: a boolean resource switches ads on or off, and requests are built with the builder's
 * default options.
 */
package jp.telvotix.imxs.servicekiller.util;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import jp.imxs.skr.servicekiller.R;

public class AdRequests {
	public static boolean isAdEnabled(Context context) {
		return context.getResources().getBoolean(R.bool.adEnabled);
	}

	public static AdRequest buildAdRequest(Context context) {
		return new AdRequest.Builder().build();
	}
}
