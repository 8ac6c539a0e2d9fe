/*
 * Reads one flag from the default shared preferences, treating a missing key as enabled.
 */
package promo;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the launcher shows its promo grid: stored under "promo_enabled", on unless turned off.
 */
public class PromoSettings {
	public static boolean isEnabled(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("promo_enabled", true);
	}
}
