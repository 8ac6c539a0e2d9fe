// Stand-in for the Google Mobile Ads SDK (not served here; an ad service): a loaded native ad.
package com.google.android.gms.ads.nativead;

public class NativeAd {
    private final String headline;

    /**
     * Built directly here; the SDK's NativeAd is abstract and comes from an ad loader.
     */
    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /** Destroys the ad. */
    public void destroy() {
    }
}
