// Stand-in for discrete-seekbar's DiscreteSeekBar (not the real library): a View with a track, a dot per value and a thumb; dragging moves through the whole values from min to max.
// The range comes from the layout's app:dsb_min / app:dsb_max (default 0 and 100), read from the AttributeSet by name;
// the app's res/values/attrs.xml declares <attr name="dsb_min" format="integer"/> and dsb_max.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

	public interface OnProgressChangeListener {
		void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

		void onStartTrackingTouch(DiscreteSeekBar seekBar);

		void onStopTrackingTouch(DiscreteSeekBar seekBar);
	}

	private int min = 0;
	private int max = 100;
	private int progress;
	private OnProgressChangeListener listener;

	private final float density;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DiscreteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			// This stub reads only dsb_min and dsb_max and ignores the library's other layout
			// attributes, such as dsb_value and its colour attributes. So the bar always starts at
			// min and is drawn in the theme's accent colour.
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("dsb_min".equals(attrs.getAttributeName(i))) {
					min = attrs.getAttributeIntValue(i, min);
				} else if ("dsb_max".equals(attrs.getAttributeName(i))) {
					max = attrs.getAttributeIntValue(i, max);
				}
			}
		}
		if (max < min) {
			max = min;
		}
		progress = min;
		density = getResources().getDisplayMetrics().density;
		trackPaint.setColor(Color.LTGRAY);
		trackPaint.setStrokeWidth(2 * density);
		TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
		activePaint.setColor(a.getColor(0, Color.rgb(0, 150, 136)));
		a.recycle();
		activePaint.setStrokeWidth(3 * density);
		setFocusable(true);
	}

	public void setOnProgressChangeListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}

	public int getProgress() {
		return progress;
	}

	/** Clamps to [min, max]; a change is reported to the listener with fromUser false. */
	public void setProgress(int progress) {
		update(progress, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize((int) (40 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * Unlike the library, this stub draws no floating value indicator. The library shows the
	 * current value in a bubble above the thumb while it is dragged.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float start = trackStart();
		float end = trackEnd();
		float thumbX = xOf(progress);
		canvas.drawLine(start, cy, end, cy, trackPaint);
		canvas.drawLine(start, cy, thumbX, cy, activePaint);
		if (max - min <= 20) {
			for (int v = min; v <= max; v++) {
				canvas.drawCircle(xOf(v), cy, 2 * density, v <= progress ? activePaint : trackPaint);
			}
		}
		canvas.drawCircle(thumbX, cy, (isPressed() ? 9 : 6) * density, activePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				setPressed(true);
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				update(valueAt(event.getX()), true);
				return true;
			case MotionEvent.ACTION_MOVE:
				update(valueAt(event.getX()), true);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					update(valueAt(event.getX()), true);
				}
				setPressed(false);
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}

	private void update(int value, boolean fromUser) {
		value = Math.max(min, Math.min(max, value));
		if (value == progress) {
			return;
		}
		progress = value;
		invalidate();
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
	}

	/** The thumb radius when pressed, plus a little, keeps the thumb inside the view. */
	private float trackStart() {
		return getPaddingLeft() + 12 * density;
	}

	private float trackEnd() {
		return getWidth() - getPaddingRight() - 12 * density;
	}

	private float xOf(int value) {
		if (max == min) {
			return trackStart();
		}
		return trackStart() + (trackEnd() - trackStart()) * (value - min) / (float) (max - min);
	}

	private int valueAt(float x) {
		float length = trackEnd() - trackStart();
		if (length <= 0) {
			return progress;
		}
		float fraction = Math.max(0f, Math.min(1f, (x - trackStart()) / length));
		return min + Math.round(fraction * (max - min));
	}
}
