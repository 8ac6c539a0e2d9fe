/*
 * Shows the exit question and reports the answer as the activity result.
 */
package galsavio.my_photo_aquarium_wallpaper.exitpage;

import android.app.Activity;
import android.os.Bundle;

import galsavio.my_photo_aquarium_wallpaper.R;

/**
 * Asks whether to leave the app. Yes returns RESULT_OK, so the launcher finishes too; No goes
 * back to the launcher.
 */
public class ExitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_page);
		findViewById(R.id.exit_yes).setOnClickListener(v -> {
			setResult(RESULT_OK);
			finish();
		});
		// No, like the back button, leaves the default RESULT_CANCELED.
		findViewById(R.id.exit_no).setOnClickListener(v -> finish());
	}
}
