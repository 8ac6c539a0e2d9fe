/*
 * Immutable wrapper around one NativeAd; AdsManager replaces the holder on each load instead of
 * changing it.
 */
package galsavio.my_photo_aquarium_wallpaper;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A loaded native ad kept by AdsManager, so the next grid can show it at once.
 */
public class NativeAdHolder {
	private final NativeAd nativeAd;

	public NativeAdHolder(NativeAd nativeAd) {
		this.nativeAd = nativeAd;
	}

	public NativeAd getNativeAd() {
		return nativeAd;
	}
}
