/*
 * Runs PermissionHelper.handleResult under Robolectric with a listener that writes each callback's
 * name into a shared log. It then checks which callback each mix of results, request code and
 * rationale flag reaches. init is called first so that the permanent Denial can carry the app name
 * it was given.
 */
package permissions;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
	private static final String IMAGES = Manifest.permission.READ_MEDIA_IMAGES;
	private final StringBuilder log = new StringBuilder();
	private PermissionHelper.Denial denial;

	/**
	 * Clears the log, feeds one result to handleResult and returns the names of the callbacks
	 * reached, so an empty string means none ran.
	 */
	private String handle(Activity a, int code, String[] permissions, int... results) {
		log.setLength(0);
		PermissionHelper.handleResult(a, code, permissions, results, new PermissionHelper.ResultListener() {
			public void onAllGranted() { log.append("all"); }
			public void onGranted() { log.append("some"); }
			public void onDenied() { log.append("denied"); }
			// Keeps the Denial so the test can read its permission and app name after the call.
			public void onDeniedPermanently(PermissionHelper.Denial d) { log.append("forever"); denial = d; }
			public void onCancelled() { log.append("cancelled"); }
		});
		return log.toString();
	}

	@Test
	public void eachAnswerReachesItsOwnMethodAndOtherCodesAreIgnored() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PermissionHelper.init(a, "Aquarium");
		int code = PermissionHelper.REQUEST_CODE;
		String[] one = {IMAGES}, two = {IMAGES, Manifest.permission.CAMERA};
		assertEquals("all", handle(a, code, two, PERMISSION_GRANTED, PERMISSION_GRANTED));
		assertEquals("some", handle(a, code, two, PERMISSION_DENIED, PERMISSION_GRANTED));
		assertEquals("cancelled", handle(a, code, new String[0]));
		// A request code other than REQUEST_CODE must reach no callback, hence the empty string.
		assertEquals("", handle(a, code + 1, one, PERMISSION_GRANTED));
		assertEquals("forever", handle(a, code, one, PERMISSION_DENIED));
		assertEquals(IMAGES, denial.permission);
		assertEquals("Aquarium", denial.appName);
		// Once the rationale may be shown again, the same single denial is expected to be an
		// ordinary one, not permanent.
		shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(IMAGES, true);
		assertEquals("denied", handle(a, code, one, PERMISSION_DENIED));
	}
}
