/*
 * Shows the settings screen's banner once an ad has loaded: it moves the activity's adView into
 * adContainer and plays a slide-down animation on it.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final LeafSettingsActivity settingsActivity;

    BannerAdListener(LeafSettingsActivity mainActivity) {
        this.settingsActivity = mainActivity;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        // Emptying the container first lets the same adView be added again on a later load, since
        // a view cannot have two parents.
        this.settingsActivity.adContainer.removeAllViews();
        Animation animation = AnimationUtils.loadAnimation(this.settingsActivity.getApplicationContext(),
                R.anim.banner_slide_down);

        this.settingsActivity.adView.setVisibility(View.INVISIBLE);
        this.settingsActivity.adContainer.addView(this.settingsActivity.adView);

        this.settingsActivity.adView.setVisibility(View.VISIBLE);
        this.settingsActivity.adView.startAnimation(animation);
    }
}
