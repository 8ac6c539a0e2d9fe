/*
 * Uses integer division: 620 dp gives 4 columns, and 200 dp gives 1, which is raised to 2.
 */
package grid;

import android.content.Context;

/**
 * Columns for a grid of a given width: one per 150 dp, and never fewer than two.
 */
public class GridSizer {
	public static int columnsFor(Context context, int widthDp) {
		return Math.max(2, widthDp / 150);
	}
}
