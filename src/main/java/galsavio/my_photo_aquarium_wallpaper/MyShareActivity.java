/*
 * Shows a saved image by its MediaObject URI and offers to share it and, only when opened from the
 * gallery, to delete it. Delete removes the item through the content resolver before reporting
 * back, so the caller can drop its own entry at delete_pos.
 */
package galsavio.my_photo_aquarium_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import model.MediaObject;

/**
 * Shows a saved creation (extra "media_object") with Share, and, when opened from the gallery
 * ("isfrom"), Delete, which returns RESULT_OK with the "delete_pos" it was given.
 */
public class MyShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.my_share);
        MediaObject media = getIntent().getParcelableExtra("media_object");
        Uri uri = Uri.parse(media.getUri());
        Glide.with(this).load(uri).into((ImageView) findViewById(R.id.share_image));

        // Shares the same content URI as a JPEG through the system chooser.
        findViewById(R.id.share_button).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("image/jpeg");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(send, "Share"));
        });

        View deleteButton = findViewById(R.id.delete_button);
        if (getIntent().getBooleanExtra("isfrom", false)) {
            deleteButton.setOnClickListener(v -> {
                getContentResolver().delete(uri, null, null);
                // delete_pos is copied from the launching intent, and is 0 when that intent did
                // not give one.
                setResult(RESULT_OK, new Intent().putExtra("delete_pos", getIntent().getIntExtra("delete_pos", 0)));
                finish();
            });
        } else {
            // GONE also frees the button's space in the layout.
            deleteButton.setVisibility(View.GONE);
        }
    }
}
