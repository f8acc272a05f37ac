package com.dramelio.utils.images;

import android.content.Context;

import com.dramelio.ihm.PicassoLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads remote images into DownloadImageViews with the Picasso held by PicassoLoader. Each
 * subclass is its own singleton (getInstance) and remembers the URLs it loaded, so clearCache
 * drops only its own images from the memory cache.
 */
public class BaseImageLoader {

	private static BaseImageLoader instance;

	protected Context context;

	private final Set<String> loadedUrls = new HashSet<String>();

	protected BaseImageLoader(Context context) {
		this.context = context.getApplicationContext();
		// PicassoLoader has no Picasso until buildPicasso runs.
		if (PicassoLoader.getInstance().getPicassoDownloader() == null) {
			PicassoLoader.getInstance().buildPicasso(this.context);
		}
	}

	public static synchronized BaseImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new BaseImageLoader(context);
		}
		return instance;
	}

	/**
	 * Shows the image at url in imageView; mask crops it to a circle with the round frame
	 * (CircleTransformMask). A null or empty url leaves the view empty.
	 */
	public void DisplayImage(String url, DownloadImageView imageView, boolean mask) {
		if (!prepare(url, imageView)) return;
		if (mask) {
			PicassoLoader.getInstance().loadImageMask(context, imageView, url);
		} else {
			PicassoLoader.getInstance().loadImage(context, imageView, url);
		}
	}

	/**
	 * Removes from the memory cache every image this loader has shown, so the next display
	 * downloads it again (e.g. a new profile photo stored under the same URL). Any thread.
	 */
	public void clearCache() {
		List<String> urls;
		synchronized (loadedUrls) {
			urls = new ArrayList<String>(loadedUrls);
			loadedUrls.clear();
		}
		Picasso picasso = PicassoLoader.getInstance().getPicassoDownloader();
		for (String url : urls) {
			picasso.invalidate(url);
		}
	}

	/**
	 * Empties the view and returns false when there is nothing to load; otherwise records the
	 * URL as PicassoLoader will request it and returns true.
	 */
	protected boolean prepare(String url, DownloadImageView imageView) {
		if (url == null || url.length() == 0) {
			getPicasso().cancelRequest(imageView);
			imageView.setImageDrawable(null);
			return false;
		}
		synchronized (loadedUrls) {
			loadedUrls.add(fullUrl(url));
		}
		return true;
	}

	/**
	 * Same rule as PicassoLoader: URLs given without scheme on media-host.example get https.
	 */
	protected String fullUrl(String url) {
		return url.startsWith("media-host.example") ? "https://" + url : url;
	}

	protected Picasso getPicasso() {
		return PicassoLoader.getInstance().getPicassoDownloader();
	}
}
