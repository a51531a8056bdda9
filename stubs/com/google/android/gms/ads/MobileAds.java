/*
 * A plain stand-in for the ad library's MobileAds: initialize does nothing, since no ad service is
 * rebuilt or reached.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(Context context, String applicationId) {
	}
}
