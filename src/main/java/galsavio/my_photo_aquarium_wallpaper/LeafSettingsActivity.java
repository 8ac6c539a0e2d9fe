/*
 * Runs the wallpaper's settings screen: onCreate loads the preference XML and writes every
 * summary, and onSharedPreferenceChanged refreshes a summary when its key changes. Clicking a
 * photo preference runs a permission check, then an interstitial step, then the gallery picker;
 * onActivityResult copies the pick into a temp file, hands it to CropImage, then saves the path as
 * image1 or image2 and shows a 70x100 thumbnail. Check boxes "i1" and "i2" switch between one
 * photo with a background list and two photos with a frame list. A banner is set up only when
 * consent allows ad requests.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import galsavio.my_photo_aquarium_wallpaper.ads.AdsManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import permissions.PermissionHelper;

public class LeafSettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
		Html.ImageGetter {

	/**
	 * Request code for the photo 1 pick; its crop result returns with request code 3, while photo
	 * 2 uses SELECT_PICTURE2 and then 4.
	 */
	private final static int SELECT_PICTURE1 = 1;

	private final static int SELECT_PICTURE2 = 2;

	/**
	 * Values of keys "i1" and "i2" read in onCreate; they decide which layout is applied there.
	 */
	boolean onePhotoChecked;
	boolean twoPhotoChecked;

	private CheckBoxPreference onePhotoCheckBox;

	private CheckBoxPreference twoPhotoCheckBox;

	/**
	 * Thumbnails scaled to 70x100 from the saved or cropped images, handed to the image
	 * preferences.
	 */
	private Bitmap bitmap1;

	private Bitmap bitmap2;

	private MyImagePreference1 imagePref1;

	private MyImagePreference1 imagePref2;

	private ListPreference fishDirectionPref;

	private ListPreference bubbleDirectionPref;

	private ListPreference bubbleSelectionPref;

	private ListPreference backgroundPref;

	private ListPreference frameListPref;
	/**
	 * Categories that onCreate and the check box listeners fill or empty to show one layout or the
	 * other.
	 */
	PreferenceCategory photoCategory;
	PreferenceCategory frameCategory;
	/**
	 * Files in the app's storage folder that hold the copied pick and are given to CropImage by
	 * path; onActivityResult reads the thumbnail back from the same path after the crop returns.
	 */
	private File tempFile1;
	private File tempFile2;

	SharedPreferences prefs;
	/**
	 * Shared editor from prefs; used to commit the image paths.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Package-visible because BannerAdListener reads and changes adView and adContainer.
	 */
	AdView adView;
	FrameLayout adContainer;
	SeekBarPreference fishNumberPref;
	SeekBarPreference fishSpeedPref;
	SeekBarPreference fishRatePref;
	SeekBarPreference bubbleRatePref;
	SeekBarPreference bubbleNumberPref;
	SeekBarPreference fishSizePref;
	SeekBarPreference bubbleSizePref;
	/**
	 * Rows for the left and right multi-select lists: HTML with an inline image, resolved through
	 * getDrawable.
	 */
	Spanned[] rightEntries;
	Spanned[] leftEntries;

	/**
	 * Maps stored bubble size "0" to "3" to a label; any other value leaves the summary empty.
	 * Example: "2" shows the medium fish size label, since bubbles reuse the fish size strings for
	 * 1 to 3.
	 */
	private void updateBubbleSizeSummary(String selectedValue) {

		String size = "";
		switch (selectedValue) {

		case "0":
			size = getString(R.string.bubble_size_random);
			break;
		case "1":
			size = getString(R.string.fish_size_small);
			break;
		case "2":
			size = getString(R.string.fish_size_medium);
			break;
		case "3":
			size = getString(R.string.fish_size_big);
			break;
		}
		bubbleSizePref.setSummary(size);
	}


	/**
	 * Seek bar summaries show the raw number, e.g. bubblenumber 50 shows "50".
	 */
	private void setBubbleNumberSummary(String selectedValue) {

		bubbleNumberPref.setSummary(selectedValue);
	}

	/**
	 * Same mapping as bubble size, with the fish random label for "0".
	 */
	private void updateFishSizeSummary(String selectedValue) {

		String size = "";
		switch (selectedValue) {

		case "0":
			size = getString(R.string.fish_size_random);
			break;
		case "1":
			size = getString(R.string.fish_size_small);
			break;
		case "2":
			size = getString(R.string.fish_size_medium);
			break;
		case "3":
			size = getString(R.string.fish_size_big);
			break;
		}
		fishSizePref.setSummary(size);
	}


	private void setBubbleRateSummary(String selectedValue) {

		bubbleRatePref.setSummary(selectedValue);
	}

	private void setFishRateSummary(String selectedValue) {

		fishRatePref.setSummary(selectedValue);
	}




	/**
	 * Maps "0" to "2" to left, right or bottom and shows it in yellow via HTML font markup; an
	 * unknown value gives just the prefix and ": ".
	 */
	private void updateBubbleDirectionSummary(String selectedValue) {

		String direction = "";
		switch (selectedValue) {

		case "0":
			direction = getString(R.string.bubble_direction_left);
			break;
		case "1":
			direction = getString(R.string.bubble_direction_right);
			break;
		case "2":
			direction = getString(R.string.bubble_direction_bottom);
			break;
		}
		bubbleDirectionPref.setSummary(Html.fromHtml("<font color='yellow'>"
				+ getString(R.string.bubble_direction_summary_prefix) + ": "
				+ direction + "</font>"));
	}

	/**
	 * Unlike bubble direction, this summary is plain text; the default "2" used in onCreate reads
	 * as both directions.
	 */
	private void updateFishDirectionSummary(String selectedValue) {

		String direction = "";
		switch (selectedValue) {

		case "0":
			direction = getString(R.string.fish_direction_left);
			break;
		case "1":
			direction = getString(R.string.fish_direction_right);
			break;
		case "2":
			direction = getString(R.string.fish_direction_both);
			break;
		}
		fishDirectionPref.setSummary(getString(R.string.fish_direction_summary_prefix)
				+ ": " + direction);
	}

	/**
	 * Labels the stored choice "0" to "2"; any other value yields the prefix followed by an empty
	 * label.
	 */
	private void updateBubbleSelectionSummary(String selectedValue) {

		String label = "";
		switch (selectedValue) {

		case "0":
			label = getString(R.string.bubble_selection_one);
			break;
		case "1":
			label = getString(R.string.bubble_selection_two);
			break;
		case "2":
			label = getString(R.string.bubble_selection_three);
			break;

		}
		bubbleSelectionPref.setSummary(getString(R.string.bubble_selection_summary_prefix)
				+ ": " + label);
	}

	private void setFishNumberSummary(String selectedValue) {

		fishNumberPref.setSummary(selectedValue);
	}

	private void setFishSpeedSummary(String selectedValue) {

		fishSpeedPref.setSummary(selectedValue);
	}

	/**
	 * Ten stored values "0" to "9" map to bg_1 through bg_10, so the value is one lower than the
	 * resource number: "4" shows bg_5 after the prefix.
	 */
	private void updateBackgroundSummary(String selectedValue) {

		String label = "";
		switch (selectedValue) {

		case "0":
			label = getString(R.string.bg_1);
			break;
		case "1":
			label = getString(R.string.bg_2);
			break;
		case "2":
			label = getString(R.string.bg_3);
			break;
		case "3":
			label = getString(R.string.bg_4);
			break;
		case "4":
			label = getString(R.string.bg_5);
			break;
		case "5":
			label = getString(R.string.bg_6);
			break;
		case "6":
			label = getString(R.string.bg_7);
			break;
		case "7":
			label = getString(R.string.bg_8);
			break;
		case "8":
			label = getString(R.string.bg_9);
			break;
		case "9":
			label = getString(R.string.bg_10);
			break;

		}
		backgroundPref.setSummary(getString(R.string.bg_summary_prefix) + ": " + label);
	}


	/**
	 * Same offset mapping as the background list, for the double frame list: "9" shows double_10.
	 */
	private void updateDoubleFrameSummary(String selectedValue) {

		String label = "";
		switch (selectedValue) {

		case "0":
			label = getString(R.string.double_1);
			break;
		case "1":
			label = getString(R.string.double_2);
			break;
		case "2":
			label = getString(R.string.double_3);
			break;
		case "3":
			label = getString(R.string.double_4);
			break;
		case "4":
			label = getString(R.string.double_5);
			break;
		case "5":
			label = getString(R.string.double_6);
			break;
		case "6":
			label = getString(R.string.double_7);
			break;
		case "7":
			label = getString(R.string.double_8);
			break;
		case "8":
			label = getString(R.string.double_9);
			break;
		case "9":
			label = getString(R.string.double_10);
			break;

		}
		frameListPref.setSummary(getString(R.string.double_summary_prefix) + ": " + label);
	}

	/**
	 * Html.ImageGetter callback for the list rows: turns each img src name into a drawable
	 * resource, and returns null for any name not listed.
	 */
	public Drawable getDrawable(String source) {

		LevelListDrawable d = new LevelListDrawable();
		int drawableId = 0;

		switch (source) {

		case "ic_left1.jpg":
			drawableId = R.drawable.ic_left1;
			break;
		case "ic_left2.jpg":
			drawableId = R.drawable.ic_left2;
			break;
		case "ic_left3.jpg":
			drawableId = R.drawable.ic_left3;
			break;
		case "ic_left4.jpg":
			drawableId = R.drawable.ic_left4;
			break;
		case "ic_left5.jpg":
			drawableId = R.drawable.ic_left5;
			break;
		case "ic_left_all.jpg":
			drawableId = R.drawable.ic_left_all;
			break;
		case "ic_right1.jpg":
			drawableId = R.drawable.ic_right1;
			break;
		case "ic_right2.jpg":
			drawableId = R.drawable.ic_right2;
			break;
		case "ic_right3.jpg":
			drawableId = R.drawable.ic_right3;
			break;
		case "ic_right4.jpg":
			drawableId = R.drawable.ic_right4;
			break;
		case "ic_right5.jpg":
			drawableId = R.drawable.ic_right5;
			break;
		case "ic_right_all.jpg":
			drawableId = R.drawable.ic_right_all;
			break;
		default:
			return null;
		}

		Drawable icon = getResources().getDrawable(
                drawableId);
		// The icon is wrapped at level 0 and given its natural size as bounds, because Html places
		// the drawable using those bounds.
		d.addLevel(0, 0, icon);
		d.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

		return d;
	}

	/**
	 * Handles four request codes in turn: 1 and 2 copy the picked image and start a crop, 3 and 4
	 * take the cropped file from the temp path. Results that are not RESULT_OK or carry no data
	 * are ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE1
				&& null != data) {

			try {
				// The picked image arrives as a content URI. It is copied into a file because the
				// crop screen is given a file path.
				// Both streams are closed when the copy ends, also when it fails.
				try (InputStream inputStream = this.getContentResolver()
						.openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								tempFile1)) {
					copyStream(inputStream, fileOutputStream);
				}
				// The crop starts only if the copy completed; any failure in opening or copying is
				// printed and the crop is skipped.
				startCropImage1();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// Crop result for photo 1; the path is committed before decoding, so the saved path is
		// kept even when decoding runs out of memory.
		if (resultCode == Activity.RESULT_OK && requestCode == 3
				&& null != data) {

			String path = tempFile1.getPath();
			try {
				editor.putString("image1", path).commit();
				bitmap1 = BitmapFactory.decodeFile(path);
				// Scaled to 70x100, the same thumbnail size used by setImage1FromPath.
				bitmap1 = Bitmap
						.createScaledBitmap(bitmap1, 70, 100, true);
				imagePref1.bitmap = bitmap1;
				imagePref1.refresh();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		// Same copy-then-crop path as photo 1, but into tempFile2 and ending in request code 4.
		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE2
				&& null != data) {
			try {
				try (InputStream inputStream = this.getContentResolver()
						.openInputStream(data.getData());
						FileOutputStream fileOutputStream = new FileOutputStream(
								tempFile2)) {
					copyStream(inputStream, fileOutputStream);
				}
				startCropImage2();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Crop result for photo 2, stored under "image2"; this branch hands the bitmap through
		// setBitmap, while the photo 1 branch assigns the field.
		if (resultCode == Activity.RESULT_OK && requestCode == 4
				&& null != data) {

			String path = tempFile2.getPath();
			try {
				editor.putString("image2", path).commit();
				bitmap2 = BitmapFactory.decodeFile(path);
				bitmap2 = Bitmap.createScaledBitmap(bitmap2, 70, 100,
						true);
				imagePref2.setBitmap(bitmap2);
				imagePref2.refresh();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks CropImage for a 2:3 crop scaled to 210x315 from tempFile1; the result comes back with
	 * request code 3.
	 */
	private void startCropImage1() {
		Intent i = new Intent(this, CropImage.class);

		i.putExtra("image-path", tempFile1.getPath());
		i.putExtra("scale", true);
		i.putExtra("aspectX", 2);
		i.putExtra("aspectY", 3);
		i.putExtra("outputX", 210);
		i.putExtra("outputY", 315);
		startActivityForResult(i, 3);
	}

	/**
	 * Same 2:3 crop for tempFile2, returning with request code 4.
	 */
	private void startCropImage2() {
		Intent i = new Intent(this, CropImage.class);

		i.putExtra("image-path", tempFile2.getPath());
		i.putExtra("scale", true);
		i.putExtra("aspectX", 2);
		i.putExtra("aspectY", 3);
		i.putExtra("outputX", 210);
		i.putExtra("outputY", 315);
		startActivityForResult(i, 4);
	}

	/**
	 * Copies 1024 bytes at a time until read returns -1, writing only the count read; it closes
	 * neither stream, so callers own them, as the try-with-resources blocks do.
	 */
	public static void copyStream(InputStream inputStream,
			OutputStream outputStream) throws IOException {
		byte[] bytes = new byte[1024];
		int read;

		while ((read = inputStream.read(bytes)) != -1) {
			outputStream.write(bytes, 0, read);
		}
	}

	/**
	 * Posted from onCreate. A null banner size from the ads manager hides the container; otherwise
	 * the container height is set to the ad height in pixels before the ad loads, and
	 * BannerAdListener inserts the view once it arrives. The cast expects adContainer's layout
	 * params to be LinearLayout params.
	 */
	private void initBannerAd() {
		AdSize adSize = PhotoAquariumApplication.getInstance().getAdsManager()
						.getBannerAdSize();
		if (adSize != null) {

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adContainer
					.getLayoutParams();
			params.height = adSize.getHeightInPixels(getApplicationContext());
			adContainer.setLayoutParams(params);

			adView = new AdView(getApplicationContext());
			adView.setAdUnitId(getString(R.string.banner_id));
			adView.setAdSize(adSize);

			adView.setAdListener(new BannerAdListener(this));

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

		} else {

			adContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Used only for photo 2: the result comes back as SELECT_PICTURE2.
	 */
	private void pickImageFromGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, SELECT_PICTURE2);
	}

	/**
	 * The picker for photo 1 opens only after the interstitial step finishes, and it uses request
	 * code SELECT_PICTURE1.
	 */
	private void pickImage1() {
		PhotoAquariumApplication.getInstance().getAdsManager()
				.showInterstitialAd(new AdsManager.AdFinishedListener() {

							@Override
							public void onAdFinished() {
								Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
								photoPickerIntent.setType("image/*");
								startActivityForResult(photoPickerIntent, SELECT_PICTURE1);
							}
						}, 1);
	}

	/**
	 * Photo 2 goes through pickImageFromGallery, whose request code is SELECT_PICTURE2.
	 */
	private void pickImage2() {

		PhotoAquariumApplication.getInstance().getAdsManager()
				.showInterstitialAd(() -> pickImageFromGallery(), 1);
	}

	/**
	 * Preferences are inflated before any findPreference call, and summaries are written from
	 * stored values with the same defaults that onSharedPreferenceChanged uses, so both paths show
	 * the same text.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.wallpaper_setting);
		setContentView(R.layout.preference_main);

		adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
		// Without consent the banner space is hidden and no ad is requested; with it, setup waits
		// for a post to the container's message queue.
		if(PhotoAquariumApplication.getInstance().getConsentManager().canRequestAds()) {
			adContainer.post(() -> initBannerAd());
		}
		else {
			adContainer.setVisibility(View.GONE);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered here and unregistered in onDestroy, so summaries follow changes only while
		// the activity exists.
		prefs.registerOnSharedPreferenceChangeListener(this);
		editor = prefs.edit();

		backgroundPref = (ListPreference) findPreference("back_ground");
		frameListPref = (ListPreference) findPreference("double_frame");
 		fishDirectionPref = (ListPreference) findPreference("fish_direction");
		bubbleDirectionPref = (ListPreference) findPreference("bubble_direction");
		MultiSelectListPreference selectLeft = (MultiSelectListPreference) findPreference("selectedleft");
		MultiSelectListPreference selectRight = (MultiSelectListPreference) findPreference("selectedright");
		bubbleSelectionPref = (ListPreference) findPreference("bubble_selection");
		fishNumberPref = (SeekBarPreference) findPreference("fishnumber");
		fishSpeedPref = (SeekBarPreference) findPreference("fishspeed");
		fishRatePref = (SeekBarPreference) findPreference("fishrate");
		bubbleRatePref = (SeekBarPreference) findPreference("bubblerate");
		bubbleNumberPref = (SeekBarPreference) findPreference("bubblenumber");
		fishSizePref = (SeekBarPreference) findPreference("fishsize");
		bubbleSizePref = (SeekBarPreference) findPreference("bubblesize");


		// Six rows each, in the order All then Fish1 to Fish5; each img src must match a case in
		// getDrawable, which returns null otherwise.
		leftEntries = new Spanned[]{
                Html.fromHtml("<img src=\"ic_left_all.jpg\">&nbsp &nbsp &nbsp All", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_left1.jpg\">&nbsp &nbsp &nbsp Fish1", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_left2.jpg\">&nbsp &nbsp &nbsp Fish2", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_left3.jpg\">&nbsp &nbsp &nbsp Fish3", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_left4.jpg\">&nbsp &nbsp &nbsp Fish4", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_left5.jpg\">&nbsp &nbsp &nbsp Fish5", LeafSettingsActivity.this, null)

		};
		rightEntries = new Spanned[]{
                Html.fromHtml("<img src=\"ic_right_all.jpg\">&nbsp &nbsp &nbsp All", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_right1.jpg\">&nbsp &nbsp &nbsp Fish1", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_right2.jpg\">&nbsp &nbsp &nbsp Fish2", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_right3.jpg\">&nbsp &nbsp &nbsp Fish3", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_right4.jpg\">&nbsp &nbsp &nbsp Fish4", LeafSettingsActivity.this, null),
                Html.fromHtml("<img src=\"ic_right5.jpg\">&nbsp &nbsp &nbsp Fish5", LeafSettingsActivity.this, null)

		};

		// Only the visible labels are replaced; entry values are not set here.
		selectLeft.setEntries(leftEntries);
		selectRight.setEntries(rightEntries);

		// Seek bar values are stored as ints and turned into strings for the summary methods, e.g.
		// fishsize 0 becomes "0" and shows the random label.
		updateBackgroundSummary(prefs.getString("back_ground", "0"));
		updateDoubleFrameSummary(prefs.getString("double_frame", "0"));
		setBubbleNumberSummary(Integer.toString(prefs.getInt("bubblenumber", 50)));

		updateFishDirectionSummary(prefs
				.getString("fish_direction", "2"));
		setFishNumberSummary(Integer.toString(prefs.getInt("fishnumber", 30)));
		setFishSpeedSummary(Integer.toString(prefs.getInt("fishspeed", 20)));
		setFishRateSummary(Integer.toString(prefs.getInt("fishrate", 255)));
		setBubbleRateSummary(Integer.toString(prefs.getInt("bubblerate", 255)));
		updateFishSizeSummary(Integer.toString(prefs.getInt("fishsize", 0)));
		updateBubbleDirectionSummary(prefs.getString(
				"bubble_direction", "2"));
		updateBubbleSizeSummary(Integer.toString(prefs.getInt("bubblesize", 0)));
		updateBubbleSelectionSummary(prefs.getString(
				"bubble_selection", "0"));

		// Both photo preferences use the same class; onPreferenceClick tells them apart by key.
		imagePref1 = (MyImagePreference1) findPreference("bgImagePref");
		imagePref2 = (MyImagePreference1) findPreference("bgImagePref1");

		imagePref1.setOnPreferenceClickListener(this);
		imagePref2.setOnPreferenceClickListener(this);

		imagePref1.summaryText = getResources().getString(R.string.photo1);
		imagePref2.summaryText = getResources().getString(R.string.photo2);

		onePhotoCheckBox = (CheckBoxPreference) findPreference("i1");
		twoPhotoCheckBox = (CheckBoxPreference) findPreference("i2");

		// Default is one photo: "i1" true and "i2" false when nothing is stored.
		onePhotoChecked = prefs.getBoolean("i1", true);
		twoPhotoChecked = prefs.getBoolean("i2", false);

		PreferenceCategory singleCategory = (PreferenceCategory) findPreference("single");
		photoCategory = (PreferenceCategory) findPreference("photo");
		frameCategory = (PreferenceCategory) findPreference("frame");

		// The temp files live in the storage subfolder that is created just below when it is
		// missing.
		tempFile1 = new File(StorageUtils.getStorageDir(getApplicationContext())
                + "/Photo Aquarium Live Wallpaper/temp_photo.jpg");
		tempFile2 = new File(StorageUtils.getStorageDir(getApplicationContext())
                + "/Photo Aquarium Live Wallpaper/temp_photo1.jpg");

		File file = new File(StorageUtils.getStorageDir(getApplicationContext())
                + "/Photo Aquarium Live Wallpaper");
		if (!file.exists()) {
			file.mkdirs();
		}

		// The two check boxes act as a radio group: one photo with the
		// background list, or two photos with the double frame list.
		onePhotoCheckBox
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The listener runs after the check box has toggled and saved, so a false
						// "i1" means the user unticked the active box, and it is ticked again
						// instead. Otherwise photo 2 and the frame list are hidden and the
						// background list is shown.
						if (!prefs.getBoolean("i1", true)) {
							onePhotoCheckBox.setChecked(true);
							return true;
						} else {
							twoPhotoCheckBox.setChecked(false);
							photoCategory.addPreference(imagePref1);
							photoCategory.removePreference(imagePref2);
							frameCategory.addPreference(backgroundPref);
							frameCategory.removePreference(frameListPref);
							return true;
						}
					}
				});

		twoPhotoCheckBox
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Same rule as the one-photo box, for the two-photo box.
						if (!prefs.getBoolean("i2", false)) {
							twoPhotoCheckBox.setChecked(true);
							return true;
						} else {
							// Two-photo layout: both image preferences are shown, and the
							// background list is swapped for the frame list.
							onePhotoCheckBox.setChecked(false);
							photoCategory.addPreference(imagePref1);
							photoCategory.addPreference(imagePref2);
							frameCategory.removePreference(backgroundPref);
							frameCategory.addPreference(frameListPref);
							return true;
						}
					}
				});

		// Applies the stored layout at startup with the same steps as the click listeners; if both
		// keys are true, the two-photo block runs second and wins.
		if (onePhotoChecked == true) {
			twoPhotoCheckBox.setChecked(false);
			photoCategory.addPreference(imagePref1);
			photoCategory.removePreference(imagePref2);
			frameCategory.addPreference(backgroundPref);
			frameCategory.removePreference(frameListPref);
		}
		if (twoPhotoChecked == true) {
			twoPhotoCheckBox.setChecked(true);
			onePhotoCheckBox.setChecked(false);
			photoCategory.addPreference(imagePref1);
			photoCategory.addPreference(imagePref2);
			frameCategory.addPreference(frameListPref);
			frameCategory.removePreference(backgroundPref);
		}

 		// Paths stored by onActivityResult; a missing key leaves the thumbnail null and the
 		// default icon is used.
 		final String path1 = prefs.getString("image1", null);
 		final String path2 = prefs.getString("image2", null);

 		if (path1 != null) {
			setImage1FromPath(path1);
		}
		if (path2 != null) {
			setImage2FromPath(path2);
		}
		if (bitmap1 != null) {
			imagePref1.setBitmap(bitmap1);
			imagePref1.refresh();
		}
		else {
			imagePref1.iconResId = R.drawable.icon;
 		}
		if (bitmap2 != null) {
			imagePref2.setBitmap(bitmap2);
			imagePref2.refresh();
		}
		else {
			imagePref2.iconResId = R.drawable.icon;
		}
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this)
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent k) {
		return super.onKeyDown(keyCode, k);
	}

	/**
	 * Handles only the two photo preferences, told apart by key; each pick starts only once
	 * PermissionHelper calls onGranted. Returns true for every preference it is attached to.
	 */
	public boolean onPreferenceClick(Preference preference) {

		boolean clickedFromPreference1 = preference.getKey().equals(
				"bgImagePref");

		boolean clickedFromPreference2 = preference.getKey().equals(
				"bgImagePref1");

 		if (clickedFromPreference1) {

			PermissionHelper.checkPermissions(LeafSettingsActivity.this, new PermissionHelper.Callback() {
				@Override
				public void onGranted() {
					pickImage1();
				}
			});
		}

 		if (clickedFromPreference2) {
			PermissionHelper.checkPermissions(LeafSettingsActivity.this, new PermissionHelper.Callback() {
				@Override
				public void onGranted() {
					pickImage2();
				}
			});
		}

 		return true;
	}

	/**
	 * Each key refreshes only its own summary. List keys read the preference's current value, seek
	 * bar keys read prefs with the same defaults as onCreate; keys not listed, such as image1, are
	 * ignored.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		switch (key) {
		case "back_ground":
			updateBackgroundSummary(backgroundPref.getValue());
			break;
		case "double_frame":
			updateDoubleFrameSummary(frameListPref.getValue());
			break;

		case "bubblenumber":
			setBubbleNumberSummary(Integer.toString(prefs.getInt(
					"bubblenumber", 50)));
			break;
		case "fish_direction":
			updateFishDirectionSummary(fishDirectionPref.getValue());
			break;
		case "fishnumber":
			setFishNumberSummary(Integer.toString(prefs.getInt("fishnumber", 30)));
			break;

		case "fishspeed":
			setFishSpeedSummary(Integer.toString(prefs.getInt("fishspeed", 20)));
			break;
		case "fishrate":
			setFishRateSummary(Integer.toString(prefs.getInt("fishrate", 255)));
			break;
		case "fishsize":
			updateFishSizeSummary(Integer.toString(prefs.getInt("fishsize", 0)));
			break;

		case "bubble_selection":
			updateBubbleSelectionSummary(bubbleSelectionPref.getValue());
			break;
		case "bubble_direction":
			updateBubbleDirectionSummary(bubbleDirectionPref.getValue());
			break;
		case "bubblerate":
			setBubbleRateSummary(Integer
					.toString(prefs.getInt("bubblerate", 255)));
			break;
		case "bubblesize":
			updateBubbleSizeSummary(Integer
					.toString(prefs.getInt("bubblesize", 0)));
			break;
		}
	}

	/**
	 * Decodes a saved image into the 70x100 bitmap1; a decode or scaling failure, including out of
	 * memory, is printed and leaves bitmap1 as it was, so onCreate falls back to the default icon.
	 */
	void setImage1FromPath(String path) {
		try {
			if (path != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bitmap1 = Bitmap.createScaledBitmap(bitmap, 70, 100,
						true);
			}
		} catch (OutOfMemoryError|Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as setImage1FromPath, filling bitmap2.
	 */
	void setImage2FromPath(String path) {
		try {
			if (path != null) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bitmap2 = Bitmap.createScaledBitmap(bitmap, 70, 100,
						true);
			}
		} catch (OutOfMemoryError|Exception e) {
			e.printStackTrace();
		}
	}
}
