/*
 * Launcher screen whose six tiles darken on touch-down and act on touch-up. Settings, creations,
 * set-as and frames first store a pendingAction code, then go through PermissionHelper.
 * onRequestPermissionsResult reads that code to replay the action once access is granted, while
 * rate and more open Play Store pages directly. onCreate sizes grid columns for the ads manager
 * and, if promos are enabled, fills a three-slot promoted-app grid from a cached JSON file or from
 * bundled fallbacks. It then gathers ad consent behind a blocking overlay. Back press opens
 * ExitActivity with request code 40, and a RESULT_OK from it finishes this screen.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import galsavio.my_photo_aquarium_wallpaper.exitpage.ExitActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import consent.ConsentManager;

import consentform.ConsentFormError;

import model.AppCache;
import model.MediaItem;

import permissions.PermissionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LunchSettings extends Activity{
	LinearLayout settingsLayout;
	LinearLayout rateLayout;
	LinearLayout creationsLayout;
	LinearLayout setAsLayout;
	LinearLayout moreLayout;
	LinearLayout framesLayout;
	private Animation exitAnimation;
	/**
	 * Codes: 1 settings, 2 creations, 3 set as wallpaper, 4 backgrounds; set just before a
	 * permission check and read by the permission result listener.
	 */
	private int pendingAction;

	/**
	 * Filled by parseApps with at most nine entries, indices 0-8; loadAppGrid binds only entries
	 * 6, 7 and 8.
	 */
	ArrayList<MediaItem> appList = new  ArrayList<MediaItem>();
	/**
	 * Parallel to appTitles and appUrls: index i of each describes the same fallback app, and all
	 * three have the same length as the view id arrays in loadAppGrid.
	 */
	private final int[] appIconResIds = new int[] {R.mipmap.photo_bubbles_project_icon,R.mipmap.lovephotoframescollage,R.mipmap.edit_photo_project_icon};
	private final String[] appTitles = new String[] {"Bubbles Wallpaper","Love Photo Collage","Edit Photo"};
	private final String[] appUrls = new String[] {
			"https://play.google.com/store/apps/details?id=galsavio.bubbles_live_wallpaper&hl=en",
			"https://play.google.com/store/apps/details?id=galsavio.love_photoframes&hl=en",
			"https://play.google.com/store/apps/details?id=galsavio.edit_photo&hl=en"};

	/**
	 * Non-null while a CreationsCheckTask is pending; checkCreationsAsync will not start a second
	 * one until the task clears it.
	 */
	TaskRunner.Task<Boolean> creationsTask;
	/**
	 * When true, bindAppItem shows a progress drawable instead of loading any chosen URL that
	 * contains "http".
	 */
	public static boolean useLocalImages;

	private static class AppViewHolder{
		ImageView icon;
		TextView title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent extradata) {
		super.onActivityResult(requestCode, resultCode, extradata);
		// 40 is the request code used by onBackPressed, so only a confirmed ExitActivity closes
		// this screen.
		if(requestCode == 40){
			if(resultCode == RESULT_OK){
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		final Intent intent = new Intent(this, ExitActivity.class);
		startActivityForResult(intent, 40);
		// Marks the exit page as shown in the ads manager before the result comes back.
		PhotoAquariumApplication.getInstance().getAdsManager().setExitShown(true);
	}

	private boolean onCreationsTouch(View v, final MotionEvent movementEvent) {
		final int action = movementEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Overlays semi-transparent black on the tile background as pressed feedback;
			// ACTION_UP clears it and invalidates to redraw.
			creationsLayout.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			creationsLayout.getBackground().clearColorFilter();
			creationsLayout.invalidate();
			// Stored before the permission check so that, if the system dialog appears, the result
			// listener knows to re-run the creations check.
			pendingAction = 2;
			requestCreationsPermission();
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture, which
		// is what delivers ACTION_UP.
		return true;
	}


	private boolean onSetAsTouch(final View v,final MotionEvent movementEvent) {
		final int action = movementEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			setAsLayout.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			setAsLayout.getBackground().clearColorFilter();
			setAsLayout.invalidate();
			pendingAction = 3;
			// WallpaperSetCallback calls setLiveWallpaper once PermissionHelper reports a grant.
			PermissionHelper.checkPermissions(this, new WallpaperSetCallback(this));
			break;

		}
		return true;
	}

	private boolean onMoreTouch(View v, final MotionEvent movementEvent) {
		final int action = movementEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			moreLayout.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			moreLayout.getBackground().clearColorFilter();
			moreLayout.invalidate();
			final Uri uri = Uri
					.parse("https://play.google.com/store/apps/developer?id=Example%20Studio&hl=en");
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
			break;

		}
		return true;
	}

	/**
	 * Builds the component name from LeafFallingService's package and canonical class name and
	 * asks the system live-wallpaper picker to preview it. It is package-private so
	 * WallpaperSetCallback can call it, and onActivityResult ignores its request code 0.
	 */
	final void setLiveWallpaper() {
		final Intent intent = new Intent();
		intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		final String packageName = LeafFallingService.class.getPackage()
				.getName();
		final String canonicalName = LeafFallingService.class
				.getCanonicalName();
		intent.putExtra(
				WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(packageName,
						canonicalName));
		startActivityForResult(intent, 0);
	}

	private void openBackgrounds(){
		final Intent intent = new Intent(getApplicationContext(), BackgroundsActivity.class);	
		startActivity(intent);
	}

	private boolean onFramesTouch(View v, final MotionEvent movementEvent) {
		final int action = movementEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			framesLayout.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			pendingAction = 4;
			framesLayout.getBackground().clearColorFilter();
			framesLayout.invalidate();
			// pendingAction 4 is replayed only by onAllGranted in the result listener; onGranted
			// handles codes 1 to 3.
			PermissionHelper.checkPermissions(this, () -> openBackgrounds());
			break;

		}
		return true;

	}

	/**
	 * Shows a loading drawable first, then picks the image source. A non-empty localUrl wins, so
	 * localUrl "" or null falls back to iconUrl. A tap on the icon opens the item's appLink, and
	 * the shared exit animation is started on the icon.
	 */
	private void bindAppItem(final AppViewHolder holder, final MediaItem item) {

		holder.title.setText(item.appName);
		holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.exit_loading));

		// prefer the locally cached icon, fall back to the remote one
		String url = item.localUrl != null && item.localUrl.length() != 0?item.localUrl:item.iconUrl;

		if(url.contains("http") && useLocalImages){
			holder.icon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.exit_progress));
		}

		else{
			Uri imageuri = Uri.parse(url);
			holder.icon.setImageURI(imageuri);
		}
		holder.icon.setOnClickListener((view) -> this.openAppLink(item, view));
		holder.icon.startAnimation(exitAnimation);		

	}

	/**
	 * Returns the cached promo JSON with line breaks dropped. It returns an empty string when
	 * AppCache.jsonPath is null, the file is missing or reading it fails.
	 */
	public static String readCachedJson(){
		StringBuilder jBuilder = new StringBuilder();

		if(AppCache.jsonPath != null){
			File jfile = new File(AppCache.jsonPath);
			if(jfile.exists()){
				BufferedReader jReader = null;
				// A FileReader over the cached path; each readLine result is appended without a
				// separator.
				try {
					jReader = new BufferedReader(new FileReader(jfile));
					String line;

					while((line = jReader.readLine()) != null){
						jBuilder.append(line);

					}
				} catch (IOException e1) {
					e1.printStackTrace();
					// Discards any partial text so a read failure yields an empty string instead
					// of truncated JSON.
					if(jBuilder.length() > 0){
						jBuilder.delete(0, jBuilder.length());
					}

				}finally{

					// Closed in finally so the file handle is released whether or not reading
					// succeeded.
					if(jReader != null){
						try {
							jReader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return jBuilder.toString();
	}

	/**
	 * Expects an object with a "data" array whose elements each carry app_link, app_name,
	 * local_url, app_icon and an int version. A missing key throws JSONException, which ends
	 * parsing and keeps the items already added to appList.
	 */
	private void parseApps(final String json) {

		try {
			final JSONObject object = new JSONObject(json);

			if (!object.equals(JSONObject.NULL)) {
				final JSONArray array = object.getJSONArray("data");
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						final JSONObject jsonObject = array.getJSONObject(i);

						if (!jsonObject.equals(JSONObject.NULL)) {
							// Only elements 0-8 become items, so a "data" array of twelve yields
							// nine entries while the loop still walks all twelve.
							if(i <9){
								final MediaItem item = new MediaItem();
								item.appLink = jsonObject.getString("app_link");
								item.appName = jsonObject.getString("app_name");
								item.localUrl = jsonObject.getString("local_url");
								item.iconUrl = jsonObject.getString("app_icon");
								// shortLink is appLink without its first 20 characters; appLink
								// must be at least 20 characters long or substring throws.
								item.shortLink = item.appLink.substring(20);
								item.version = jsonObject.getInt("version");
								appList.add(item);	
							}
						}	
					}
				}
			}

		} catch (final JSONException e) {
			e.printStackTrace();
		}



	}


	private void loadAppGrid() {

		// An empty string, meaning no cache or a failed read, skips parsing and leaves appList
		// empty, which sends the method to the fallback branch.
		String json = readCachedJson();
		if(json.length() > 0){
			parseApps(json);	
		}

		final int[] imageResIds = new int[]{R.id.app_image_7,R.id.app_image_8,R.id.app_image_9};
		final int[] titleIds = new int[]{R.id.app_title_7,R.id.app_title_8,R.id.app_title_9};
		boolean anyImageExists = false;
		
		// The dynamic grid is used when at least one parsed item's local file exists on disk.
		for(MediaItem item:appList){
			File imgFile = new File(item.localUrl);
			if (imgFile.exists()){
				anyImageExists = true;
			}
		}
		
		if(!anyImageExists){
			// Fallback: three bundled icons loaded through Glide, with titles and Play Store URLs
			// taken from the matching array index.
			for (int i = 0; i < 3; i++) {
				final AppViewHolder holder = new AppViewHolder();
				holder.icon = (ImageView) findViewById(imageResIds[i]);
				holder.title = (TextView) findViewById(titleIds[i]);
				com.bumptech.glide.Glide.with(this).load(appIconResIds[i]).into(holder.icon);
				holder.title.setText(appTitles[i]);
				// A final copy of i, because the click lambda cannot capture the changing loop
				// variable.
				final int position = i;
				holder.icon.setOnClickListener((view) -> this.openAppUrl(position, view));
				holder.icon.startAnimation(exitAnimation);	
			}
		}

		else{
			for (int i = 0; i < 3; i++) {
				try{
					AppViewHolder holder = new AppViewHolder();

					holder.icon = (ImageView) findViewById(imageResIds[i]);
					holder.title = (TextView) findViewById(titleIds[i]);
					// Slot i shows appList entry i+6. If the list has fewer than nine entries, get
					// throws and the per-slot catch leaves that slot as laid out. With seven
					// entries, only slot 0 is bound. A slot whose own local file is missing is
					// also left unbound.
					MediaItem item = appList.get(i+6);
					File imgFile = new File(item.localUrl);
					if (imgFile.exists()){
						bindAppItem(holder, item);	
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	private void openAppUrl(final int position, final View view) {
		final String url = this.appUrls[position];
		final Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	private void openAppLink(final MediaItem item, final View view){
		String link = item.appLink;
		// A null link does nothing rather than starting an empty view intent.
		if (link != null) {
			final Uri uri = Uri.parse(link);
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);	
		}
	}

	private void openPlayStorePage() {
		final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=galsavio.my_photo_aquarium_wallpaper");
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * While the consent manager cannot request ads, the blocking overlay is shown with a
	 * white-tinted spinner and consent gathering starts. The listener hides the overlay whatever
	 * formError holds. blockerLayout must already be assigned, which onCreate does before calling
	 * this method.
	 */
	private void requestAdConsent()  {
		try {
			if(!PhotoAquariumApplication.getInstance().getConsentManager().canRequestAds()){
				blockerLayout.setVisibility(View.VISIBLE);
				ProgressBar progress = (ProgressBar)findViewById(R.id.block_progress_bar);
				androidx.core.graphics.drawable.DrawableCompat.setTint(progress.getIndeterminateDrawable(), this.getResources().getColor(R.color.White));

				PhotoAquariumApplication.getInstance().getConsentManager().gatherConsent(this, new ConsentManager.OnConsentGatheredListener() {
					@Override
					public void onConsentGathered(ConsentFormError formError) {

						blockerLayout.setVisibility(View.GONE);
						if(PhotoAquariumApplication.getInstance().getConsentManager().canRequestAds()){							
							final SharedPreferences preferences =android.preference.PreferenceManager.getDefaultSharedPreferences(LunchSettings.this.getApplicationContext());
							boolean canRequestAds = preferences.getBoolean("can_request_ads", false);

							// The preference flag means initializeAds runs here only the first
							// time consent allows ads, as recorded in default shared preferences.
							if(!canRequestAds){
								final SharedPreferences.Editor edit = preferences.edit();
								edit.putBoolean("can_request_ads", true);							
								edit.apply();	
								PhotoAquariumApplication.getInstance().getAdsManager().initializeAds();
							}							
						}						
					}
				});	

			}

			else{
				blockerLayout.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private boolean onSettingsTouch(View v, MotionEvent movementEvent) {
		final int action = movementEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			settingsLayout.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			settingsLayout.getBackground().clearColorFilter();
			settingsLayout.invalidate();
			pendingAction = 1;
			PermissionHelper.checkPermissions(this, () -> openLeafSettings());
			break;

		}
		return true;

	}

	private boolean onRateTouch(View v, MotionEvent movementEvent) {
		final int action = movementEvent.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			rateLayout.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			break;
		case MotionEvent.ACTION_UP:
			rateLayout.getBackground().clearColorFilter();
			rateLayout.invalidate();
			openPlayStorePage();
			break;

		}
		return true;
	}

	/**
	 * Overlay shown by requestAdConsent while consent is pending and hidden once gathering
	 * finishes or consent already allows ads.
	 */
	private FrameLayout blockerLayout;

	private void configureGridColumns() {
		final Display display = getWindowManager().getDefaultDisplay();
		final DisplayMetrics outMetrics = new DisplayMetrics();

		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		// Converts width to density-independent pixels: 1080 px at density 3.0 gives 360 dp, which
		// GridSizer.columnsFor turns into the column count handed to the ads manager.
		float dpWidth = outMetrics.widthPixels / density;

		int columnWidth = (int) dpWidth;	

		int numColumn = grid.GridSizer.columnsFor(getApplicationContext(), columnWidth);

		PhotoAquariumApplication.getInstance().getAdsManager().setColumnCount(numColumn);


	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialised before any tile listener exists, because each permission-gated tile calls
		// PermissionHelper.checkPermissions.
		PermissionHelper.init(this, getString(R.string.app_name));

		setContentView(R.layout.launcher);
		
		// One try covers all setup, so an exception in any step skips the remaining steps,
		// including requestAdConsent.
		try {


			blockerLayout = (FrameLayout)findViewById(R.id.blocker_layout);

			exitAnimation = AnimationUtils.loadAnimation(
					this, R.anim.exit_anim1);
			// Overrides the duration from the animation resource with 500 ms for every promo icon
			// that uses it.
			exitAnimation.setDuration(500);

			configureGridColumns();
			creationsLayout = (LinearLayout) findViewById(R.id.creations);
			settingsLayout = (LinearLayout) findViewById(R.id.settings);
			rateLayout = (LinearLayout) findViewById(R.id.rate);
			settingsLayout.setOnTouchListener((v,e) -> onSettingsTouch(v,e));
			rateLayout.setOnTouchListener((v,e) -> onRateTouch(v,e));
			creationsLayout.setOnTouchListener((v,e) -> onCreationsTouch(v,e));
			setAsLayout = (LinearLayout) findViewById(R.id.setas);
			setAsLayout.setOnTouchListener((v,e) -> onSetAsTouch(v,e));

			moreLayout = (LinearLayout) findViewById(R.id.more);
			moreLayout.setOnTouchListener((v,e) -> onMoreTouch(v,e));
			framesLayout = (LinearLayout) findViewById(R.id.frames);
			framesLayout.setOnTouchListener((v,e) -> onFramesTouch(v,e));

			final LinearLayout adLay = (LinearLayout) findViewById(R.id.ad_lay);
			// With promos disabled the whole promo container is hidden and no cached JSON is read.
			if (promo.PromoSettings.isEnabled(getApplicationContext())) {
				loadAppGrid();// shows the promoted apps grid
			} else {
				adLay.setVisibility(View.GONE);
			}

			requestAdConsent();
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	private void requestCreationsPermission() {

		PermissionHelper.checkPermissions(this, () -> checkCreationsAsync());

	}

	private void checkCreationsAsync() {
		try {
			// Prevents overlapping media store queries from repeated taps; CreationsCheckTask sets
			// the field back to null when it finishes.
			if(creationsTask == null){
				creationsTask = new CreationsCheckTask(this);
				TaskRunner.execute(creationsTask);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}	

	@Override
	public void onRequestPermissionsResult(
			final int requestCode, final String[] permissions, final int[] grantResults)
	{
		// onAllGranted replays pendingAction 1 to 4 and onGranted replays 1 to 3. Code 2 goes back
		// through requestCreationsPermission, which checks permissions again before starting the
		// task. The cancel and denial callbacks are empty, so a refused request drops the tapped
		// action.
		PermissionHelper.handleResult(this, requestCode, permissions, grantResults, new PermissionHelper.ResultListener() {
			@Override
			public void onAllGranted() {
				if (pendingAction == 1) {
					openLeafSettings();
				} else if (pendingAction == 2) {
					requestCreationsPermission();
				} else if (pendingAction == 3) {
					setLiveWallpaper();
				} else if (pendingAction == 4) {
					final Intent intent = new Intent(getApplicationContext(), BackgroundsActivity.class);	
					startActivity(intent);
				}

			}

			@Override
			public void onCancelled() {

			}

			@Override
			public void onDeniedPermanently(final PermissionHelper.Denial denial) {


			}

			@Override
			public void onDenied() {


			}

			@Override
			public void onGranted() {
				if (pendingAction == 1) {
					openLeafSettings();
				} else if (pendingAction == 2) {
					requestCreationsPermission();
				} else if (pendingAction == 3) {

					setLiveWallpaper();
				}
			}
		});
	}

	private void openLeafSettings() {
		startActivity(new Intent(this, LeafSettingsActivity.class));

	}

}
