/*
 * Gates every ad request on consentManager.canRequestAds: without consent the banner size is null
 * and no native ad is loaded. Native ads are created on the main thread and kept in one holder
 * that each load replaces, and interstitial steps always finish straight away.
 */
package galsavio.my_photo_aquarium_wallpaper.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import galsavio.my_photo_aquarium_wallpaper.NativeAdHolder;
import galsavio.my_photo_aquarium_wallpaper.R;

import consent.ConsentManager;

/**
 * The app's one place for ads: banner size, interstitial steps and native ads. Nothing is asked
 * for while consent does not allow ad requests.
 */
public class AdsManager {

	/** Told when an interstitial step has ended, whether or not an ad was shown. */
	public interface AdFinishedListener {
		void onAdFinished();
	}

	public interface NativeAdListener {
		void onNativeAdLoaded(NativeAd nativeAd);
	}

	private final Context context;
	private final ConsentManager consentManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until a load has run on the main thread; replaced by every later load.
	 */
	private NativeAdHolder nativeAdHolder;
	private boolean exitShown;
	private int columnCount;

	public AdsManager(Context context, ConsentManager consentManager) {
		this.context = context;
		this.consentManager = consentManager;
	}

	public void setExitShown(boolean exitShown) {
		this.exitShown = exitShown;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/** Preloads a native ad, so the first grid that asks finds one ready. */
	public void initializeAds() {
		// Passes no listener, so the ad is only stored for getNativeAdHolder.
		loadNativeAd(context.getString(R.string.common_native_id), null);
	}

	/** A standard 320x50 banner, or null while ads can't be requested. */
	public AdSize getBannerAdSize() {
		// Callers must treat null as no banner.
		return consentManager.canRequestAds() ? new AdSize(320, 50) : null;
	}

	/**
	 * The interstitial step before an action: no interstitial is loaded here, so the step ends
	 * at once and the caller's action runs.
	 */
	public void showInterstitialAd(AdFinishedListener listener, int placement) {
		// Runs synchronously on the caller's thread, before showInterstitialAd returns.
		listener.onAdFinished();
	}

	/** Loads a native ad, keeps it for the next grid and hands it to the listener. */
	public void loadNativeAd(String adUnitId, NativeAdListener listener) {
		if (!consentManager.canRequestAds()) {
			return;
		}
		// Posting keeps holder updates and the listener on the main thread; both happen after
		// loadNativeAd returns, even when it is called on the main thread.
		mainHandler.post(() -> {
			NativeAd ad = new NativeAd(context.getString(R.string.app_name));
			nativeAdHolder = new NativeAdHolder(ad);
			if (listener != null) {
				listener.onNativeAdLoaded(ad);
			}
		});
	}

	public NativeAdHolder getNativeAdHolder() {
		return nativeAdHolder;
	}

	/**
	 * The ad layout must contain a TextView with the id R.id.ad_headline.
	 */
	public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean showMedia) {
		((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
		adView.setNativeAd(nativeAd);
	}
}
