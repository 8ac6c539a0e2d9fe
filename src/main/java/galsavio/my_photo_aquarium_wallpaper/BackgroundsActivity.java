/*
 * Shows a two-column grid of the ten bundled frame drawables, with one native ad as a full-width
 * row at index adPosition. The activity and its adapter share the items list. It holds drawable
 * ids, and at the ad slot either a NativeAd or a null placeholder while the ad loads. onCreate
 * fills the list and reserves the slot. It uses a cached ad, or starts a load when consent allows.
 * onNativeAdLoaded later stores the ad and refreshes that row. Tapping a background plays an
 * animation, then an interstitial, then opens FramesActivity with the frame index.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Collections;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import galsavio.my_photo_aquarium_wallpaper.ads.AdsManager;

public class BackgroundsActivity
        extends AppCompatActivity {
    Animation animation;
    /**
     * List index of the ad row. With ten frames the ad comes after the sixth background.
     */
    int adPosition = 6;
    /**
     * Adapter data: Integer drawable ids for backgrounds, plus one ad slot when ads are shown.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Half the display height in pixels, used as each background cell's height.
     */
    private int screenHalfHeight;
    /**
     * Half the display width in pixels, used as each background cell's width.
     */
    private int screenHalfWidth;
    Integer[] frames = new Integer[]{R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_8, R.drawable.frame_9, R.drawable.frame_10};
    private BackgroundsAdapter adapter;
    /**
     * Ad taken from the app's shared holder at startup. When it is set, it fills the ad slot
     * without a new load.
     */
    private NativeAd nativeAd;
    /**
     * Built in onCreate and applied to each ad container when an ad is bound.
     */
    private RelativeLayout.LayoutParams adLayoutParams;

    /**
     * Stores the ad only while the activity is still live. Otherwise the ad is destroyed and not
     * shown.
     */
    private void onNativeAdLoaded(final int position, final NativeAd loadedAd) {
        try {
            if (!this.isDestroyed() && !this.isFinishing() && !this.isChangingConfigurations()) {
                // Replaces the null placeholder at the index that was captured when the load
                // started.
                this.items.set(position, loadedAd);
                this.adapter.notifyItemChanged(position);
                return;
            }
            // An ad that arrives after the screen is gone has no row to show in, so it is
            // destroyed.
            loadedAd.destroy();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void loadAd(final int position) {
        // The callback captures position, so the loaded ad lands in the slot reserved when the
        // request was made.
        PhotoAquariumApplication.getInstance().getAdsManager().loadNativeAd(this.getString(R.string.common_native_id), loadedAd -> BackgroundsActivity.this.onNativeAdLoaded(position, loadedAd));
    }

    @Override
    public void onBackPressed() {
        // Returns OK with an empty intent, and sets the slide-out animation before the activity
        // finishes.
        this.setResult(RESULT_OK, new Intent());
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.background);
        this.animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.button_anim);
        // The ad is 250dp tall.
        this.adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, this.dpToPx(250.0f, this.getApplicationContext()));
        // These margins are 30 raw pixels, not dp.
        this.adLayoutParams.setMargins(30, 30, 30, 30);
        this.setTitle("Select Backgrounds");
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#06720a")));
        }
        // Reuses an ad the app may already hold. A null holder leaves nativeAd null, so the code
        // falls back to a new load.
        NativeAdHolder adHolder = PhotoAquariumApplication.getInstance().getAdsManager().getNativeAdHolder();
        if (adHolder != null) {
            this.nativeAd = adHolder.getNativeAd();
        }
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.theme);
        // The list starts as the ten frame ids in order, so adapter position equals frame index
        // until an ad slot is added.
        Collections.addAll(this.items, this.frames);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Ads span the full row, backgrounds take one column each.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){

            @Override
            public int getSpanSize(int position) {
                int viewType = BackgroundsActivity.this.adapter.getItemViewType(position);
                if (viewType != 0) {
                    if (viewType != 1) {
                        return -1;
                    }
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter must exist before showCachedAd, which notifies it, and before the span
        // lookup runs during layout.
        this.adapter = new BackgroundsAdapter();
        if (this.nativeAd != null) {
            // The -1 only reserves the index. showCachedAd replaces it with the cached ad straight
            // away.
            this.items.add(this.adPosition, -1);
            this.showCachedAd(this.adPosition);
        } else if (PhotoAquariumApplication.getInstance().getConsentManager().canRequestAds()) {
            // A null slot shows as an empty ad row until the loadAd callback fills it.
            this.items.add(this.adPosition, null);
            this.showCachedAd(this.adPosition);
            this.loadAd(this.adPosition);
        }
        recyclerView.setAdapter(this.adapter);
        recyclerView.scrollToPosition(0);
        // Each background cell is half the screen wide and high, for example 540 by 1200 px on a
        // 1080 by 2400 display.
        this.screenHalfWidth = this.getResources().getDisplayMetrics().widthPixels / 2;
        this.screenHalfHeight = this.getResources().getDisplayMetrics().heightPixels / 2;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow acts like back, with the same result and animation.
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public int dpToPx(float dp, Context context) {
        // densityDpi / 160 is the dp-to-pixel scale. For example, 250dp at 480 dpi gives 250 * 3 =
        // 750 px, truncated toward zero.
        return (int)(dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    private void showCachedAd(int position) {
        // With no cached ad this does nothing, and the slot waits for loadAd to fill it.
        if (this.nativeAd != null) {
            this.items.set(position, this.nativeAd);
            this.adapter.notifyItemChanged(position);
        }
    }

    /**
     * Holds the frame that each newly inflated ad view is placed into.
     */
    private class AdViewHolder
    extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            this.adContainer = (FrameLayout)view.findViewById(R.id.popup_adplaceholder);
        }
    }

    class BackgroundsAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Frame index for the next launch. onAnimationEnd writes it, and it is read when the
         * interstitial finishes.
         */
        int pendingPosition;

        private BackgroundsAdapter() {
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public int getItemViewType(int pos) {
            // Type 1 is the ad row and type 0 a background. With a cached ad, only adPosition is
            // an ad.
            if (nativeAd != null) {
                return pos == adPosition ? 1 : 0;
            }
            if (PhotoAquariumApplication.getInstance().getConsentManager().canRequestAds()) {
                // No ad slot reserved yet: insert a placeholder and start loading. This runs
                // while the grid lays out, when the adapter can't report a change, so the change
                // is reported once the layout is done.
                if (getItemCount() == frames.length) {
                    items.add(adPosition, null);
                    loadAd(adPosition);
                    findViewById(R.id.theme).post(this::notifyDataSetChanged);
                    return pos == adPosition ? 1 : 0;
                }
                return pos == adPosition ? 1 : 0;
            }
            // Without consent there is no ad slot, so every position is a background.
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (this.getItemViewType(position) == 1) {
                AdViewHolder adViewHolder = (AdViewHolder)viewHolder;
                // A new ad layout is inflated on each bind and replaces whatever the container
                // held.
                View view = BackgroundsActivity.this.getLayoutInflater().inflate(R.layout.ad_unified, null);
                NativeAdView nativeAdView = (NativeAdView)view.findViewById(R.id.ad);
                // A null entry is a slot still loading. The container stays empty until
                // onNativeAdLoaded stores the ad and refreshes that position.
                if (BackgroundsActivity.this.items.get(position) != null) {
                    NativeAd loadedAd = (NativeAd)BackgroundsActivity.this.items.get(position);
                    if (loadedAd != null) {
                        PhotoAquariumApplication.getInstance().getAdsManager().populateNativeAdView(loadedAd, nativeAdView, false);
                        adViewHolder.adContainer.removeAllViews();
                        adViewHolder.adContainer.addView(view);
                        // The fixed ad size is applied to the container only once an ad is
                        // actually shown.
                        adViewHolder.adContainer.setLayoutParams(adLayoutParams);
                        adViewHolder.adContainer.invalidate();
                    }
                }
            } else {
                try {
                    // The cast and the image load are wrapped, so a failed bind logs the error
                    // instead of stopping the screen.
                    final ThemeViewHolder themeViewHolder = (ThemeViewHolder)viewHolder;
                    themeViewHolder.thumbnail.setVisibility(View.VISIBLE);
                    // At this position items holds a drawable id, which Glide loads. A tenth-size
                    // thumbnail shows first.
                    Glide.with(BackgroundsActivity.this.getApplicationContext()).load(BackgroundsActivity.this.items.get(position)).thumbnail(0.1f).centerCrop().into(themeViewHolder.thumbnail);
                    // A new listener is set on every bind, replacing the one left from the view's
                    // previous position.
                    themeViewHolder.thumbnail.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View view) {
                            themeViewHolder.thumbnail.startAnimation(BackgroundsActivity.this.animation);
                            // All cells share one animation object. Each tap replaces its
                            // listener, so the most recently tapped cell handles the end.
                            BackgroundsActivity.this.animation.setAnimationListener(new Animation.AnimationListener(){

                                private void launchFramesActivity() {
                                    Intent intent = new Intent(BackgroundsActivity.this.getApplicationContext(), FramesActivity.class);
                                    // Passes the frame index, not the adapter position.
                                    intent.putExtra("position", pendingPosition);
                                    BackgroundsActivity.this.startActivity(intent);
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Map the adapter position back to the frame index, skipping the ad slot.
                                    if (getItemCount() == frames.length) {
                                        pendingPosition = position;
                                    } else if (position < adPosition) {
                                        pendingPosition = position;
                                    } else {
                                        // For example, with the ad at 6, adapter position 8 is
                                        // frame index 7.
                                        pendingPosition = position - 1;
                                    }
                                    // FramesActivity starts only after the interstitial flow
                                    // reports that it has finished.
                                    PhotoAquariumApplication.getInstance().getAdsManager().showInterstitialAd(new AdsManager.AdFinishedListener(){

                                        @Override
                                        public void onAdFinished() {
                                            launchFramesActivity();
                                        }
                                    }, 1);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }
                            });
                        }
                    });
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Ad rows and background cells use different layouts. Only background cells get the
            // half-screen size.
            if (viewType == 1) {
                View view = LayoutInflater.from(BackgroundsActivity.this).inflate(R.layout.grid_ad_view, null);
                return new AdViewHolder(view);
            }
            View view = LayoutInflater.from(BackgroundsActivity.this).inflate(R.layout.backgrounds_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(screenHalfWidth, screenHalfHeight));
            return new ThemeViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return BackgroundsActivity.this.items.size();
        }
    }

    /**
     * Holds the image view that a background is drawn into.
     */
    class ThemeViewHolder
    extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        ThemeViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView)view.findViewById(R.id.themenum);
        }
    }

}
