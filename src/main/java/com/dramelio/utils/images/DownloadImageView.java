/*
 * An ImageView subclass with no added behaviour. The two constructors cover creation from code and
 * inflation from layout XML with attributes.
 */
package com.dramelio.utils.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView filled by the image loaders (BaseImageLoader.DisplayImage).
 */
public class DownloadImageView extends ImageView {

	public DownloadImageView(Context context) {
		super(context);
	}

	public DownloadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
