package com.b.a;

import android.content.Context;

/**
 * Stand-in for an unidentified library that HomeActivity calls at start-up: both calls do nothing.
 */
public final class b {
    public static void a(Context context) {
    }

    public static void b(Context context) {
    }
}
