/*
 * Counts images in the device media store whose album bucket is one of two named folders and uses
 * the result to open CreationDisplay. doInBackground reports only whether at least one image
 * matched, and onPostExecute picks the route from that. When images exist, the ads manager gets
 * openCreations as the callback for an interstitial, and that route opens the screen with banner
 * ads on. Otherwise the screen opens at once with banner ads off. The owning LunchSettings'
 * creationsTask is cleared afterwards so another check can start.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

class CreationsCheckTask extends TaskRunner.Task<Boolean> {

	final LunchSettings activity;

	CreationsCheckTask(final LunchSettings activity){
		this.activity = activity;
	}

	@Override
	public Boolean doInBackground() {
		int count = 0;
		try{
			// Each "?" is bound in order to one album name in selectionArgs, so images from either
			// folder match.
			final String selection = "bucket_display_name=? OR bucket_display_name=? ";
			final String[] selectionArgs = new String[] {"Photo Aquarium Live Wallpaper NL", "Photo Aquarium Live Wallpaper" };
			final String[] projection = new String[]{MediaStore.Images.Media.DISPLAY_NAME};
			final String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
			final Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);

			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
		}
		catch(final Exception e){
			e.printStackTrace();
		}
		// count stays 0 when the query returns null or throws, so a failed lookup reads as "no
		// creations".
		return count > 0;
	}

	@Override
	public void onPostExecute(final Boolean hasCreations) {
		try {
			if (hasCreations) {
				PhotoAquariumApplication.getInstance().getAdsManager().showInterstitialAd(() -> openCreations(), 1);
			} else {
				final Intent intent = new Intent(activity.getApplicationContext(), CreationDisplay.class);
				intent.putExtra("showBannerAd", false);
				activity.startActivity(intent);	
			}
			// Reset after the intent is sent, so checkCreationsAsync in LunchSettings can start a
			// new task on the next tap.
			activity.creationsTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void openCreations(){
		try {
			final Intent intent = new Intent(activity.getApplicationContext(), CreationDisplay.class);
			intent.putExtra("showBannerAd", true);
			activity.startActivity(intent);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
