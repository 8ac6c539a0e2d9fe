package util;

/**
 * Order of the creations grid: newest first unless reversed.
 */
public class SortOrder {

    private static boolean reversed = false;

    public static boolean isReversed() {
        return reversed;
    }
}
