/* Stand-in for the mobile ads SDK's entry point (see AdView): there is nothing to start or set. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
