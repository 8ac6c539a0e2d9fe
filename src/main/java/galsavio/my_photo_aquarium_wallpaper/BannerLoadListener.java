/*
 * Reacts to CreationDisplay's banner ad finishing loading by putting the activity's adView into
 * its ad container and sliding it into view.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdListener;

class BannerLoadListener extends AdListener {
    final CreationDisplay creationDisplay;

    BannerLoadListener(CreationDisplay creationDisplay) {
        this.creationDisplay = creationDisplay;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // Clearing the container first keeps a single banner in it; this relies on loadBannerAd
        // having set adView before the load finished.
        creationDisplay.adContainer.removeAllViews();
        Animation loadAnimation = AnimationUtils.loadAnimation(creationDisplay.getApplicationContext(), R.anim.banner_slide_down);
        creationDisplay.adView.setVisibility(View.INVISIBLE);
        creationDisplay.adContainer.addView(creationDisplay.adView);
        creationDisplay.adView.setVisibility(View.VISIBLE);
        creationDisplay.adView.startAnimation(loadAnimation);
    }
}
