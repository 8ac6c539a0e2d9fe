/*
 * Plain data holder with public fields, filled field by field rather than through a constructor.
 */
package model;

/**
 * One promoted app from the cached promo JSON.
 */
public class MediaItem {
	public String appLink;
	public String appName;
	public String localUrl;
	public String iconUrl;
	public String shortLink;
	public int version;
}
