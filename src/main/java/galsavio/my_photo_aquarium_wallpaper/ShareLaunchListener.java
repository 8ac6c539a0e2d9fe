/*
 * Opens the share screen for a single creation once a card's press animation ends, and records
 * that card's position on the activity. It starts the screen with request code 76, which
 * CreationDisplay.onActivityResult matches before removing the item.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.content.Intent;
import android.os.Parcelable;
import android.view.animation.Animation;

class ShareLaunchListener implements Animation.AnimationListener {
    final int position;
    final CreationDisplay creationDisplay;

    ShareLaunchListener(CreationDisplay creationDisplay, int position) {
        this.creationDisplay = creationDisplay;
        this.position = position;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        creationDisplay.selectedPosition = position;
        Intent intent = new Intent(creationDisplay, MyShareActivity.class);
        // The cast selects the Parcelable overload of putExtra and throws if the element is not
        // Parcelable.
        intent.putExtra("media_object", (Parcelable) creationDisplay.creations.get(position));
        intent.putExtra("isfrom", true);
        intent.putExtra("delete_pos", position);

        creationDisplay.startActivityForResult(intent, 76);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
