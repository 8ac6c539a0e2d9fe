/*
 * Permission callback that, once PermissionHelper reports a grant, has the owning LunchSettings
 * open the live-wallpaper picker for LeafFallingService.
 */
package galsavio.my_photo_aquarium_wallpaper;

import permissions.PermissionHelper;

class WallpaperSetCallback implements PermissionHelper.Callback {

	final LunchSettings activity;

	WallpaperSetCallback(final LunchSettings activity){
		this.activity = activity;
	}

	@Override
	public void onGranted() {
		activity.setLiveWallpaper();
	}

}
