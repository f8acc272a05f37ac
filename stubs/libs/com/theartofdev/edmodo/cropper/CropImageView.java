// Stand-in for android-image-cropper's CropImageView (not the real library): shows the picture at a Uri with a fixed crop window (the largest centred rectangle of the aspect ratio) and returns that crop.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The picture is decoded synchronously through the ContentResolver (down-sampled by powers of two
 * until its longer side is at most 2048 px) and drawn fitted in the view. With a fixed aspect ratio
 * the crop window is the largest rectangle of that ratio centred on the picture; otherwise it is
 * the whole picture. The window cannot be moved: there is no touch handling.
 */
public class CropImageView extends View {

	private static final int MAX_SIDE = 2048;

	private Bitmap bitmap;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private boolean fixAspectRatio;
	private boolean multiTouchEnabled;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF shown = new RectF();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dimPaint.setColor(Color.argb(119, 0, 0, 0));
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/** Loads at once, on the calling thread; a picture that cannot be read leaves the view empty. */
	public void setImageUriAsync(Uri uri) {
		bitmap = decode(uri);
		requestLayout();
		invalidate();
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (aspectRatioX > 0 && aspectRatioY > 0) {
			this.aspectRatioX = aspectRatioX;
			this.aspectRatioY = aspectRatioY;
			invalidate();
		}
	}

	public void setFixedAspectRatio(boolean fixAspectRatio) {
		this.fixAspectRatio = fixAspectRatio;
		invalidate();
	}

	/** Kept only: the stand-in's crop window does not move. */
	public void setMultiTouchEnabled(boolean multiTouchEnabled) {
		this.multiTouchEnabled = multiTouchEnabled;
	}

	/** The part of the picture inside the crop window, or null when no picture is loaded. */
	public Bitmap getCroppedImage() {
		if (bitmap == null) {
			return null;
		}
		Rect crop = cropRect();
		return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
	}

	/** The crop window in the picture's pixels. */
	private Rect cropRect() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (!fixAspectRatio) {
			return new Rect(0, 0, w, h);
		}
		int cw = w;
		int ch = (int) ((long) w * aspectRatioY / aspectRatioX);
		if (ch > h) {
			ch = h;
			cw = (int) ((long) h * aspectRatioX / aspectRatioY);
		}
		cw = Math.max(1, cw);
		ch = Math.max(1, ch);
		int left = (w - cw) / 2;
		int top = (h - ch) / 2;
		return new Rect(left, top, left + cw, top + ch);
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = getContext().getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			in = getContext().getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (IOException | SecurityException e) {
			return null;
		}
	}

	/** Without an exact height, the view takes the picture's proportions at the given width. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || bitmap == null) {
			height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		} else {
			int inner = width - getPaddingLeft() - getPaddingRight();
			int wanted = (int) ((long) inner * bitmap.getHeight() / bitmap.getWidth()) + getPaddingTop() + getPaddingBottom();
			height = resolveSize(wanted, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap == null) {
			return;
		}
		float availW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availH = getHeight() - getPaddingTop() - getPaddingBottom();
		if (availW <= 0 || availH <= 0) {
			return;
		}
		float scale = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
		float dw = bitmap.getWidth() * scale;
		float dh = bitmap.getHeight() * scale;
		float left = getPaddingLeft() + (availW - dw) / 2f;
		float top = getPaddingTop() + (availH - dh) / 2f;
		shown.set(left, top, left + dw, top + dh);
		canvas.drawBitmap(bitmap, null, shown, bitmapPaint);

		Rect crop = cropRect();
		float cl = left + crop.left * scale;
		float ct = top + crop.top * scale;
		float cr = left + crop.right * scale;
		float cb = top + crop.bottom * scale;
		canvas.drawRect(shown.left, shown.top, shown.right, ct, dimPaint);
		canvas.drawRect(shown.left, cb, shown.right, shown.bottom, dimPaint);
		canvas.drawRect(shown.left, ct, cl, cb, dimPaint);
		canvas.drawRect(cr, ct, shown.right, cb, dimPaint);
		canvas.drawRect(cl, ct, cr, cb, borderPaint);
	}
}
