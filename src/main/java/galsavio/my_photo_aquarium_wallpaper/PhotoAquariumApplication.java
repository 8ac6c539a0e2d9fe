/*
 * Builds the app-wide managers once in onCreate, which runs before any activity, and exposes them
 * through getInstance.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.app.Application;

import galsavio.my_photo_aquarium_wallpaper.ads.AdsManager;

import java.io.File;

import consent.ConsentManager;

import model.AppCache;

/**
 * The app's application class: holds the consent and ads managers, and points AppCache.jsonPath
 * at the cached promo JSON in the app's own storage.
 */
public class PhotoAquariumApplication extends Application {
	/**
	 * Null until onCreate has run.
	 */
	private static PhotoAquariumApplication instance;
	private ConsentManager consentManager;
	private AdsManager adsManager;

	public static PhotoAquariumApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		consentManager = new ConsentManager();
		// The consent manager is built first because AdsManager checks it before every request.
		adsManager = new AdsManager(this, consentManager);
		// getFilesDir is internal storage, private to the app.
		AppCache.jsonPath = new File(getFilesDir(), "promo_apps.json").getPath();
	}

	public ConsentManager getConsentManager() {
		return consentManager;
	}

	public AdsManager getAdsManager() {
		return adsManager;
	}
}
