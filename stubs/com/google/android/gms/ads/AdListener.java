/* Stand-in for the mobile ads SDK's listener (see AdView): no ad ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
