package com.dramelio.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dramelio.ihm.CircleTransformMask;
import com.squareup.picasso.Transformation;

/**
 * Image loader of the member photos. Besides the boolean circle mask, a photo can be framed
 * with the ring drawable of the member's level (Member.Level.getMask).
 */
public class ImageLoaderMember extends BaseImageLoader {

	private static ImageLoaderMember instance;

	protected ImageLoaderMember(Context context) {
		super(context);
	}

	public static synchronized ImageLoaderMember getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderMember(context);
		}
		return instance;
	}

	/**
	 * Shows the photo cropped to a circle and framed with the drawable maskResId (the level's
	 * ring). maskResId 0 (no level) gives the default round frame, as DisplayImage(url, view,
	 * true).
	 */
	public void DisplayImage(String url, DownloadImageView imageView, int maskResId) {
		if (maskResId == 0) {
			DisplayImage(url, imageView, true);
			return;
		}
		if (!prepare(url, imageView)) return;
		getPicasso().load(fullUrl(url))
				.transform(new LevelMaskTransform(context, maskResId, imageView.getMeasuredWidth(), imageView.getMeasuredHeight()))
				.into(imageView);
	}

	/**
	 * Like CircleTransformMask, with maskResId drawn over the circle instead of the default frame.
	 */
	private static class LevelMaskTransform implements Transformation {
		private Context context;
		private int maskResId, width, height;

		LevelMaskTransform(Context context, int maskResId, int width, int height) {
			this.context = context;
			this.maskResId = maskResId;
			this.width = width;
			this.height = height;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

			Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(circle);
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);

			squared.recycle();
			if (squared != source) {
				source.recycle();
			}

			Bitmap scaled = CircleTransformMask.scaleBitmap(circle, width, height);
			Bitmap mask = BitmapFactory.decodeResource(context.getResources(), maskResId);
			if (mask != null) {
				mask = CircleTransformMask.scaleBitmap(mask, width, height);
			}
			return new CircleTransformMask(context, width, height).overlay(scaled, mask);
		}

		@Override
		public String key() {
			return "levelmask" + maskResId;
		}
	}
}
