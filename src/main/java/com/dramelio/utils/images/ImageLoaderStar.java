/*
 * The star-photo loader is its own singleton, so its remembered URLs, and what clearCache drops,
 * stay apart from the member loader's.
 */
package com.dramelio.utils.images;

import android.content.Context;

/**
 * Image loader of the star photos.
 */
public class ImageLoaderStar extends BaseImageLoader {

	private static ImageLoaderStar instance;

	protected ImageLoaderStar(Context context) {
		super(context);
	}

	/**
	 * Synchronized lazy creation. Only the first call's context is used, and the base constructor
	 * keeps only its application context.
	 */
	public static synchronized ImageLoaderStar getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderStar(context);
		}
		return instance;
	}
}
