/*
 * Shows a full-screen grid of saved aquarium images read from MediaStore, with an optional banner
 * ad below it. onCreate queries two named image buckets and keeps files ending in "frames.jpg" as
 * MediaObjects in creations. It then binds CreationGridAdapter, whose card taps play a press
 * animation whose ShareLaunchListener opens the share screen. When that screen returns RESULT_OK,
 * onActivityResult drops the entry at the returned position and refreshes the grid. noImageButton
 * is shown whenever the list is empty.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Collections;

import model.MediaObject;

import com.bumptech.glide.Glide;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import util.SortOrder;

public class CreationDisplay extends AppCompatActivity {

    /**
     * Backing list for the grid, indexed by grid position; ShareLaunchListener reads entries from
     * it by the same index.
     */
    final ArrayList<MediaObject> creations = new ArrayList<>();

    ImageButton noImageButton;
    private CreationGridAdapter adapter;
    /**
     * Written by ShareLaunchListener just before the share screen opens.
     */
    int selectedPosition;
    private Animation buttonAnimation;
    GridView gridView;
    AdView adView;
    FrameLayout adContainer;

    /**
     * Posted from onCreate so it runs after layout, when the container already has layout params
     * to resize. The cast assumes the container's parent is a LinearLayout. The container's height
     * is set to the ad's pixel height so the space is reserved before BannerLoadListener inserts
     * the view.
     */
    private void loadBannerAd() {
        AdSize adSize = PhotoAquariumApplication.getInstance().getAdsManager().getBannerAdSize();
        if (adSize != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.height = adSize.getHeightInPixels(getApplicationContext());
            adContainer.setLayoutParams(layoutParams);
            adView = new AdView(getApplicationContext());
            adView.setAdUnitId(getString(R.string.banner_id));
            adView.setAdSize(adSize);
            adView.setAdListener(new BannerLoadListener(this));
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        else {
            // With no banner size available, the container is collapsed so it takes no space.
            adContainer.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 76 is the one ShareLaunchListener starts with; only RESULT_OK triggers
        // removal.
        if (requestCode == 76 && resultCode == RESULT_OK) {
            // A missing extra falls back to position 0. Removing shifts every later item down one
            // index, so the adapter is told to redraw all cells.
            int deletedPos = data.getIntExtra("delete_pos", 0);
            creations.remove(deletedPos);
            adapter.notifyDataSetChanged();
            // Emptying the list by deletion shows the same placeholder as an empty query does.
            if (creations.size() == 0) {
                noImageButton.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays a reverse slide after the activity finishes; the toolbar's up button routes here
        // too, so both exits animate the same way.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.creation_display);
        buttonAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_anim);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Creations");
        Bundle extras = getIntent().getExtras();
        // The banner is off unless the launching intent explicitly asks for it.
        boolean showBannerAd = false;
        if (extras != null) {
            showBannerAd = extras.getBoolean("showBannerAd", false);
        }

        noImageButton = (ImageButton) findViewById(R.id.noImage);
        gridView = (GridView) findViewById(R.id.gridview);

        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        // Ads need both the caller's request and ad consent; otherwise the container is hidden.
        if (showBannerAd && PhotoAquariumApplication.getInstance().getConsentManager().canRequestAds()) {
            adContainer.post(this::loadBannerAd);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        Cursor cursor = null;
        try {
            // Only the two wallpaper buckets are read, newest first by date taken.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name"}, "bucket_display_name=? OR bucket_display_name=? ", new String[]{"Photo Aquarium Live Wallpaper NL", "Photo Aquarium Live Wallpaper"}, "datetaken DESC");
            if (cursor != null) {
                creations.clear();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    // Other files in those buckets are skipped; only names ending in "frames.jpg"
                    // count as creations.
                    if (displayName.endsWith("frames.jpg")) {

                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

                        // Builds the item's content URI by appending its row id, so id 42 gives
                        // the external images URI followed by "/42".
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        MediaObject media = new MediaObject();
                        media.setUri(uri.toString());

                        media.setDisplayName(displayName);

                        media.setId(id);
                        creations.add(media);
                    }
                }
                cursor.close();
            }

            if (creations.size() > 0) {
                // SortOrder can flip the newest-first query order to oldest-first.
                if (SortOrder.isReversed()) {
                    Collections.reverse(creations);
                }
                noImageButton.setVisibility(View.GONE);
                // The adapter is only created when there is something to show; with an empty
                // result the grid has no adapter.
                adapter = new CreationGridAdapter(this);
                gridView.setAdapter(adapter);

            } else {
                noImageButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled here, and it behaves exactly like the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    /**
     * Builds each grid cell from the creations list by position.
     */
    class CreationGridAdapter extends BaseAdapter {
        private Context context;
        int itemHeight;
        int itemWidth;

        CreationGridAdapter(Context context) {
            this.context = context;
            // Each cell is half the screen's width by half its height, so a 1080×2340 screen gives
            // 540×1170 cells.
            itemWidth = context.getResources().getDisplayMetrics().widthPixels / 2;
            itemHeight = context.getResources().getDisplayMetrics().heightPixels / 2;
        }

        @Override
        public int getCount() {
            return creations.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * A single animation object is shared by all cards, so the listener set by the most recent
         * tap decides which position opens when the animation ends.
         */
        private void animateCardThenOpen(CardView cardView, int position, View view) {
            cardView.startAnimation(buttonAnimation);
            buttonAnimation.setAnimationListener(new ShareLaunchListener(CreationDisplay.this, position));
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A fresh cell is inflated for every call and sized to the precomputed cell
            // dimensions.
            View cell = LayoutInflater.from(context).inflate(R.layout.gridview_with_dailogbox1, null);
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            ImageView imageView = (ImageView) cell.findViewById(R.id.imageView1_gif);
            CardView cardView = (CardView) cell.findViewById(R.id.card);

            // Glide first shows a preview at one tenth of the image size, then the full image.
            Glide.with(getApplicationContext()).load(Uri.parse(creations.get(position).getUri())).thumbnail(0.1f).into(imageView);

            // Each click listener captures its own position, so tapping a card opens the creation
            // it shows.
            cardView.setOnClickListener(clicked -> animateCardThenOpen(cardView, position, clicked));

            return cell;
        }
    }

}
