/*
 * Gives a fixed false as the grid's reverse flag.
 */
package util;

/**
 * Order of the creations grid: newest first; nothing in the app reverses it.
 */
public class SortOrder {

    public static boolean isReversed() {
        return false;
    }
}
