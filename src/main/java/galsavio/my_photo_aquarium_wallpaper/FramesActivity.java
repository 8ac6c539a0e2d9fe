/*
 * Places a picked photo inside one of ten decorative frames, then saves and shares the result. A
 * strip of frame thumbnails sets the frame background. Through applyFrameMargins, the same strip
 * sets the margins of the photo's container as fractions of the screen size. Tapping the empty
 * photo checks permissions and opens the gallery. onActivityResult then resolves the file path off
 * the main thread and shows a downsampled, EXIF-rotated bitmap. Saving captures midLayout as a
 * bitmap and stores it with ImageSaver, then runs an interstitial ad before opening the share
 * screen.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;

import model.MediaObject;
import p1.ImageSaver;
import permissions.PermissionHelper;

public class FramesActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	ImageButton saveButton;
	DisplayMetrics metrics;
	LinearLayout framePicker;
	MyImageView imageView;
	/**
	 * Drawable ids of the frames. An index into this array is the frame number that
	 * applyFrameMargins and the position extra use.
	 */
	int[] frameIds;
	/**
	 * Margins here are recomputed on every global layout of midLayout, from the frame view's
	 * position in the window.
	 */
	RelativeLayout.LayoutParams frameParams;
	int frameLeft, frameTop;
	private int screenWidth;
	private int screenHeight;
	private Uri pickedUri;
	private int displayWidth, displayHeight;
	private RelativeLayout.LayoutParams marginParams;
	private RelativeLayout.LayoutParams centeredParams;
	private RelativeLayout.LayoutParams fullParams;
	String pickedPath;
	/**
	 * The slot that requestPick was called for. onPostExecute shows the picked image only when
	 * this is 1.
	 */
	private int pendingTarget;
	private RelativeLayout img1Layout;
	private RelativeLayout midLayout;
	AlertDialog.Builder confirmDeleteDialog;
	private int selectedFrame = 0;

	/**
	 * Captures midLayout's drawing cache and saves it under the current time in milliseconds. The
	 * same time names the media object "<time>.jpg". The share screen opens only from the
	 * interstitial's callback, and only if saving returned a URI. Any exception is printed, and
	 * sharing is then skipped.
	 */
	private void saveAndShare() {
		this.midLayout.invalidate();
		this.midLayout.setDrawingCacheEnabled(true);
		this.midLayout.buildDrawingCache();
		Bitmap saveScreenShot = this.midLayout.getDrawingCache();
		try {
			long now = System.currentTimeMillis();
			Uri savedUri = ImageSaver.save(getApplicationContext(), saveScreenShot, now, "frames");

			MediaObject mediaObject = null;
			if (savedUri != null) {
				mediaObject = new MediaObject();
				mediaObject.setUri(savedUri.toString());
				mediaObject.setDisplayName(now + ".jpg");
			}
			// Copied into finals so that the lambda can capture them.
			final Uri resultUri = savedUri;
			final MediaObject resultMedia = mediaObject;
			PhotoAquariumApplication.getInstance().getAdsManager().showInterstitialAd(() -> startShare(resultUri, resultMedia), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startShare(Uri savedUri, MediaObject mediaObject) {
		if (savedUri != null) {
			Intent newIntent = new Intent(getApplicationContext(),
					MyShareActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("media_object", mediaObject);
			newIntent.putExtras(bundle);
			startActivity(newIntent);
		}
	}


	private void onPickGranted() {
		openGallery();
	}

	/**
	 * Stores the target slot before the permission check, because the gallery result arrives later
	 * in onActivityResult and reads it from the field.
	 */
	private void requestPick(int target) {
		pendingTarget = target;
		PermissionHelper.checkPermissions(this, () -> onPickGranted());
	}

	/**
	 * onActivityResult matches request code 2 to recognise this result.
	 */
	private void openGallery() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
	}

	/**
	 * Positions the photo container inside the chosen frame, with per-frame left, top, right and
	 * bottom margins as fractions of the screen size. Example for frame 0 on a 1080x1920 screen:
	 * left 1080/3.5 = 308, top 1920/3.5 = 548, right 1080/4 = 270, bottom 548. An index outside 0
	 * to 9 keeps the previous margins but still reapplies them. Needs marginParams, screenWidth
	 * and screenHeight from onCreate.
	 */
	private void applyFrameMargins(int frame) {
		switch (frame) {
		case 0:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 3.5F),
					(int) (this.screenHeight / 3.5F),
					this.screenWidth / 4,
					(int) (this.screenHeight / 3.5F));
			break;
		case 1:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 3.5F),
					(int) (this.screenHeight / 2.5F),
					this.screenWidth / 4,
					(int) (this.screenHeight / 3.5F));
			break;
		case 2:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 5.0F),
					(int) (this.screenHeight / 2.2F),
					this.screenWidth / 2,
					(int) (this.screenHeight / 3.8F));
			break;
		case 3:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 3.4F),
					(int) (this.screenHeight / 2.5F),
					this.screenWidth / 5,
					(int) (this.screenHeight / 3.8F));
			break;
		case 4:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 3.5F),
					(int) (this.screenHeight / 4.5F),
					(int) (this.screenWidth / 5.4F),
					(int) (this.screenHeight / 3.9F));
			break;
		case 5:
			this.marginParams.setMargins(this.screenWidth / 3,
					this.screenHeight / 3,
					(int) (this.screenWidth / 7.5F),
					(int) (this.screenHeight / 3.7F));
			break;
		case 6:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 3.3F),
					(int) (this.screenHeight / 2.5F),
					(int) (this.screenWidth / 5.8F),
					(int) (this.screenHeight / 4.2F));
			break;
		case 7:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 4.4F),
					this.screenHeight / 3,
					(int) (this.screenWidth / 5.2F),
					(int) (this.screenHeight / 3.5F));
			break;
		case 8:
			this.marginParams.setMargins(
					(int) (this.screenWidth / 4.3F),
					this.screenHeight / 5,
					(int) (this.screenWidth / 3.9F),
					(int) (this.screenHeight / 2.3F));
			break;
		case 9:
			this.marginParams.setMargins(this.screenWidth / 5,
					(int) (this.screenHeight / 3.6F),
					this.screenWidth / 5, this.screenHeight / 4);
			break;
		default:
			break;
		}

		// The same marginParams object is changed and set again on every call.
		this.img1Layout.setLayoutParams(this.marginParams);
		this.img1Layout.invalidate();
		this.midLayout.invalidate();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored.
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			new AsyncTask<String, Void, String>() {
				Dialog progressDialog;

				@Override
				protected String doInBackground(String... params) {
					// Runs off the main thread. It only writes pickedUri and pickedPath, which
					// onPostExecute then reads on the main thread.
					FramesActivity.this.pickedUri = data.getData();
					// Resolves the content URI to a file path via the "_data" column. If the query
					// returns no cursor, no row or no such column, pickedPath keeps its earlier value.
					String[] filePathColumn = new String[] { "_data" };
					Cursor cursor = FramesActivity.this.getContentResolver()
							.query(FramesActivity.this.pickedUri,
									filePathColumn, null, null, null);
					boolean hasRow = false;
					if (cursor != null) {
						hasRow = cursor.moveToFirst();
					}

					// With no cursor, columnIndex stays 0, but hasRow is false, so nothing is
					// read.
					int columnIndex = 0;
					if (cursor != null) {
						columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
					}
					if (hasRow && columnIndex >= 0) {
						FramesActivity.this.pickedPath = cursor.getString(columnIndex);
					}
					if (cursor != null) {
						cursor.close();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					// Decodes in two passes. The first reads only the bounds to get the size. The
					// second decodes pixels with a sample size that brings the longer side to
					// about 1000 or less.
					Bitmap bitmap = null;
					if (FramesActivity.this.pickedPath != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						BitmapFactory.decodeFile(
								FramesActivity.this.pickedPath, options);

						int imageWidth = options.outWidth;
						int imageHeight = options.outHeight;

						options.inJustDecodeBounds = false;
						
						// Above 1500 pixels, the sample size is the longer side / 1000, plus one
						// if that still leaves more than 1000. Example: 4000 gives 4, leaving
						// exactly 1000. 3500 gives 3, which leaves 1166, so it becomes 4. 1999
						// gives 1, then 2. Images up to 1500 are decoded at full size.
						if (Math.max(imageWidth, imageHeight) > 1500) {
							options.inSampleSize = Math.max(imageWidth,
									imageHeight) / 1000;
							if (Math.max(imageWidth, imageHeight)
									/ options.inSampleSize > 1000) {
								options.inSampleSize++;
							}
						} else {
							options.inSampleSize = 1;
						}

						// If decodeFile returns null, createBitmap throws, the catch runs and
						// bitmap stays null, so nothing is shown. If only the rotated copy fails,
						// bitmap keeps the unrotated decode and that is shown.
						try {
							bitmap = BitmapFactory.decodeFile(pickedPath, options);
							
							int rotation = getExifRotation(FramesActivity.this, pickedUri, pickedPath);
							Matrix mat = new Matrix();
							mat.postRotate(rotation);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
							
						} catch (OutOfMemoryError | Exception e) {
							e.printStackTrace();
						}
						if (bitmap != null) {
							// Only slot 1 is handled. The photo fills its container, and its pick
							// listener is dropped now that it holds an image.
							if (FramesActivity.this.pendingTarget == 1) {
								FramesActivity.this.imageView
										.setImageBitmap(bitmap);
								FramesActivity.this.imageView.hasImage = true;
								FramesActivity.this.imageView
										.setOnClickListener(null);
								FramesActivity.this.imageView
										.setLayoutParams(FramesActivity.this.fullParams);
							}
						}
					}
					// Runs on every path, including a missing path or a failed decode.
					this.progressDialog.dismiss();
				}

				@Override
				protected void onPreExecute() {
					// A modal dialog with no title, built from custom_progressbar at 300x300 on a
					// transparent background. Neither back nor outside taps cancel it, so only
					// onPostExecute closes it.
					this.progressDialog = new Dialog(
							FramesActivity.this);
					this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					LayoutInflater inflater = (LayoutInflater) FramesActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(
							R.layout.custom_progressbar, null);
					this.progressDialog.setContentView(layout);
					if (this.progressDialog.getWindow() != null) {
						this.progressDialog.getWindow().getAttributes().width = 300;
						this.progressDialog.getWindow().getAttributes().height = 300;
						this.progressDialog.getWindow().setGravity(Gravity.CENTER);
						this.progressDialog
								.getWindow()
								.setBackgroundDrawableResource(android.R.color.transparent);
					}
					this.progressDialog.setCancelable(false);
					this.progressDialog.setCanceledOnTouchOutside(false);
					((TextView) this.progressDialog.findViewById(R.id.textView1))
							.setTypeface(null, Typeface.BOLD);
					this.progressDialog.show();
				}
			}.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames_layout);
		img1Layout = (RelativeLayout) findViewById(R.id.img1_lay);
		midLayout = (RelativeLayout) findViewById(R.id.midRelative);
		imageView = (MyImageView) findViewById(R.id.img1);
		framePicker = (LinearLayout) findViewById(R.id.bgs);
		frameIds = new int[10];
		this.frameIds[0] = R.drawable.frame_1;
		this.frameIds[1] = R.drawable.frame_2;
		this.frameIds[2] = R.drawable.frame_3;
		this.frameIds[3] = R.drawable.frame_4;
		this.frameIds[4] = R.drawable.frame_5;
		this.frameIds[5] = R.drawable.frame_6;
		this.frameIds[6] = R.drawable.frame_7;
		this.frameIds[7] = R.drawable.frame_8;
		this.frameIds[8] = R.drawable.frame_9;
		this.frameIds[9] = R.drawable.frame_10;
		frameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		final RelativeLayout frame = (RelativeLayout) findViewById(R.id.frame);

		PreferenceManager
				.getDefaultSharedPreferences(
						this).registerOnSharedPreferenceChangeListener(
						this);

		saveButton = (ImageButton) findViewById(R.id.save);

		ViewTreeObserver vto = midLayout.getViewTreeObserver();
		// Fires after each layout pass. It records where the frame view sits in the window and
		// derives frameParams' margins from the display size. Right is displayWidth - left - frame
		// width, and bottom is displayHeight - frame height - top - 100. Example: a 1080x1920
		// display with the frame at (40, 200) and sized 1000x1400 gives margins 40, 200, 40, 220.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int[] location = new int[2];
				frame.getLocationInWindow(location);
				frameLeft = location[0];
				frameTop = location[1];
				frameParams.setMargins(frameLeft,
						frameTop,
						displayWidth - frameLeft - frame.getWidth(),
						displayHeight - frame.getHeight() - frameTop
								- 100);
			}
		});

		// YES is attached as the negative button and performs the delete. NO, the positive button,
		// only closes the dialog.
		confirmDeleteDialog = new AlertDialog.Builder(this);
		confirmDeleteDialog.setTitle("Confirm Delete...");
		confirmDeleteDialog
				.setMessage("Are you sure you want to delete this image?");
		confirmDeleteDialog.setIcon(android.R.drawable.ic_delete);
		confirmDeleteDialog.setNegativeButton("YES",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// More than three children means extra views were added, so the most
						// recently added one is removed and the photo is left alone. Otherwise, if
						// there is a photo, it is reset: the plus placeholder is shown with a
						// cleared matrix, centred, with touch turned off. The placeholder can then
						// be tapped again to pick an image.
						int count = midLayout.getChildCount();
						if (count > 3) {
							midLayout.removeViewAt(count - 1);
							midLayout.invalidate();
							return;
						} else if (imageView.hasImage) {
							imageView.setImageResource(R.drawable.plus);
							imageView.hasImage = false;
							imageView.touchEnabled = false;
							imageView.setImageMatrix(new Matrix());
							imageView.matrix.reset();
							imageView.setLayoutParams(centeredParams);
							imageView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (!imageView.hasImage) {
												requestPick(1);
											}
										}
									});
						}
					}
				});
		confirmDeleteDialog.setPositiveButton("NO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Saving waits for PermissionHelper's grant callback.
				PermissionHelper.checkPermissions(FramesActivity.this,
						new PermissionHelper.Callback() {

							@Override
							public void onGranted() {
								saveAndShare();
							}
						});
			}
		});

		this.framePicker.removeAllViews();
		// One button is made per frame id. pos is a final copy of i, so each listener keeps its
		// own index.
		for (int i = 0; i < this.frameIds.length; i++) {

			ImageView frameButton = new ImageButton(getApplicationContext());
			final int pos = i;
			frameButton.setImageResource(this.frameIds[i]);
			frameButton.setAdjustViewBounds(true);
			frameButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
			this.framePicker.addView(frameButton);
			frameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the choice, then moves the photo container and switches the frame
					// background to match.
					FramesActivity.this.selectedFrame = pos;
					applyFrameMargins(selectedFrame);
					frame.setBackgroundResource(frameIds[pos]);
				}
			});
		}

		this.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!imageView.hasImage) {
					requestPick(1);
				}
			}
		});

		// screenWidth, screenHeight and the layout params below must all be set before the
		// applyFrameMargins call that ends onCreate.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Starts at the full screen size. applyFrameMargins changes only its margins.
		marginParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
		centeredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		centeredParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// fullParams is used once a picked image is shown. centeredParams brings back the
		// placeholder layout after a delete.
		fullParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


		// Expects the starting intent to carry extras. position picks the first frame and must
		// index frameIds, from 0 to 9.
		int position = getIntent().getExtras().getInt("position", 0);
		
		applyFrameMargins(position);
		
		frame.setBackgroundResource(frameIds[position]);
		
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}
	
	/**
	 * Maps the file's EXIF orientation to a rotation of 0, 90, 180 or 270 degrees. Mirrored
	 * orientations, a missing tag and any read failure all give 0. The content URI is used only
	 * for notifyChange. EXIF is read from the file path.
	 */
	public int getExifRotation(Context context, Uri uri, String path) {

		int degrees = 0;
		try {
			context.getContentResolver().notifyChange(uri, null);
			File file = new File(path);

			ExifInterface exif = new ExifInterface(file.getAbsolutePath());

			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				degrees = 0;
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return degrees;
	}
}
