package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's start-up call: does nothing.
 */
public final class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
