// Stand-in for the Google Mobile Ads SDK (not served here; an ad service): the listener of a banner.
package com.google.android.gms.ads;

public class AdListener {
    /** Called when the banner has loaded. */
    public void onAdLoaded() {
    }
}
