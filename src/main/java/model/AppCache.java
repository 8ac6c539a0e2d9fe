/*
 * Holds one global, mutable path string shared by the promo cache's readers and writers.
 */
package model;

/**
 * Where the promo JSON is cached; the application sets it at start.
 */
public class AppCache {
	public static String jsonPath;
}
