/*
 * Holds the image URLs and the image tag string read from one JSON image object, with one string
 * field per key.
 */
package app.pridatro;

import org.json.JSONObject;

import app.reader.ReaderUtils;

public final class ImageUrls {
	public String iconUrl;
	public String mediumUrl;
	public String screenUrl;
	public String screenLargeUrl;
	public String smallUrl;
	public String superUrl;
	public String thumbUrl;
	public String tinyUrl;
	public String originalUrl;
	public String imageTags;

	/**
	 * Returns null for a null object, so an Issue built without an image key gets a null image.
	 * Otherwise each field comes from ReaderUtils.optStringOrNull on its snake_case key, for
	 * example screenLargeUrl from "screen_large_url".
	 */
	public static ImageUrls parse(JSONObject json) {
		if (json == null) return null;
		ImageUrls img = new ImageUrls();
		img.iconUrl = ReaderUtils.optStringOrNull(json, "icon_url");
		img.mediumUrl = ReaderUtils.optStringOrNull(json, "medium_url");
		img.screenUrl = ReaderUtils.optStringOrNull(json, "screen_url");
		img.screenLargeUrl = ReaderUtils.optStringOrNull(json, "screen_large_url");
		img.smallUrl = ReaderUtils.optStringOrNull(json, "small_url");
		img.superUrl = ReaderUtils.optStringOrNull(json, "super_url");
		img.thumbUrl = ReaderUtils.optStringOrNull(json, "thumb_url");
		img.tinyUrl = ReaderUtils.optStringOrNull(json, "tiny_url");
		img.originalUrl = ReaderUtils.optStringOrNull(json, "original_url");
		img.imageTags = ReaderUtils.optStringOrNull(json, "image_tags");
		return img;
	}

	/**
	 * Prints each field in declaration order; a null field appears as the text null, because Java
	 * string concatenation renders null references that way.
	 */
	@Override
	public String toString() {
		return "Image{" +
				"iconUrl='" + iconUrl + '\'' +
				", mediumUrl='" + mediumUrl + '\'' +
				", screenUrl='" + screenUrl + '\'' +
				", screenLargeUrl='" + screenLargeUrl + '\'' +
				", smallUrl='" + smallUrl + '\'' +
				", superUrl='" + superUrl + '\'' +
				", thumbUrl='" + thumbUrl + '\'' +
				", tinyUrl='" + tinyUrl + '\'' +
				", originalUrl='" + originalUrl + '\'' +
				", imageTags='" + imageTags + '\'' +
				'}';
	}
}
