// Stand-in for MPAndroidChart 2.x's BarChart (not the real library): a View drawing one stacked vertical bar per x value, with the x labels under the bars; no touch gestures and no zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * Drawing: each data set's entries are bars, stacked bottom to top from the left axis minimum
 * (the baseline) up to the largest stack sum; segment i takes the data set's colour i (modulo the
 * number of colours). Several data sets share each x slot side by side. The x labels sit under
 * their bars; labels that would overlap are thinned out to every n-th one. Stack sums are written
 * only for data sets whose values are enabled, above the bar or inside its top. Without data, or
 * with only empty data sets, the no-data text and its description are centred. The legend and the
 * right axis are held but not drawn.
 */
public class BarChart extends View {

	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	private BarData data;
	private String description = "";
	private String noDataText = "No chart data available.";
	private String noDataTextDescription;
	private boolean drawGridBackground = true;
	private boolean drawBarShadow = false;
	private boolean drawValueAboveBar = true;

	/** Kept from the last zoom call; the stand-in always shows every bar. */
	private float zoomScaleX = 1f;
	private float zoomScaleY = 1f;
	private float zoomX;
	private float zoomY;
	private YAxis.AxisDependency zoomAxis;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final Paint shadowPaint = new Paint();
	private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF area = new RectF();

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		gridPaint.setColor(Color.rgb(240, 240, 240));
		shadowPaint.setColor(Color.rgb(215, 215, 215));
		axisPaint.setColor(Color.GRAY);
		axisPaint.setStrokeWidth(density);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDescription(String desc) {
		this.description = desc;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	/** No gestures in the stand-in: nothing to switch. */
	public void setPinchZoom(boolean enabled) {
	}

	/** No gestures in the stand-in: nothing to switch. */
	public void setDoubleTapToZoomEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
		invalidate();
	}

	public void setDrawBarShadow(boolean enabled) {
		this.drawBarShadow = enabled;
		invalidate();
	}

	public void setDrawValueAboveBar(boolean enabled) {
		this.drawValueAboveBar = enabled;
		invalidate();
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public void setNoDataText(String text) {
		this.noDataText = text;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		this.noDataTextDescription = text;
		invalidate();
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	/** Keeps the arguments and changes nothing on screen. */
	public void zoom(float scaleX, float scaleY, float x, float y, YAxis.AxisDependency axis) {
		this.zoomScaleX = scaleX;
		this.zoomScaleY = scaleY;
		this.zoomX = x;
		this.zoomY = y;
		this.zoomAxis = axis;
	}

	/** Redraws at once, without animation. */
	public void animateY(int durationMillis) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float lineHeight = textPaint.getFontSpacing();

		if (!hasEntries()) {
			float cx = (left + right) / 2f;
			float cy = (top + bottom) / 2f;
			if (noDataText != null && noDataText.length() > 0) {
				canvas.drawText(noDataText, cx, cy, textPaint);
			}
			if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
				canvas.drawText(noDataTextDescription, cx, cy + lineHeight, textPaint);
			}
			return;
		}

		List<String> xVals = data.getXVals();
		List<IBarDataSet> sets = data.getDataSets();
		int count = xVals != null ? xVals.size() : 0;
		float yMax = 0f;
		for (IBarDataSet set : sets) {
			yMax = Math.max(yMax, set.getYMax());
			for (BarEntry e : set.getEntries()) {
				count = Math.max(count, e.getXIndex() + 1);
			}
		}
		float baseline = axisLeft.getAxisMinValue();
		if (yMax <= baseline) {
			yMax = baseline + 1f;
		}

		area.set(left, top + lineHeight, right, bottom - lineHeight * 1.3f);
		if (area.width() <= 0 || area.height() <= 0) {
			return;
		}
		if (drawGridBackground) {
			canvas.drawRect(area, gridPaint);
		}

		float slot = area.width() / count;
		float barWidth = slot * 0.8f / sets.size();
		float scale = area.height() / (yMax - baseline);

		for (int s = 0; s < sets.size(); s++) {
			IBarDataSet set = sets.get(s);
			int[] colors = set.getColors();
			for (BarEntry e : set.getEntries()) {
				float x0 = area.left + e.getXIndex() * slot + slot * 0.1f + s * barWidth;
				float x1 = x0 + barWidth;
				if (drawBarShadow) {
					canvas.drawRect(x0, area.top, x1, area.bottom, shadowPaint);
				}
				float sum = 0f;
				float[] vals = e.getVals();
				for (int i = 0; i < vals.length; i++) {
					float from = sum;
					sum += vals[i];
					float yFrom = toY(from, baseline, scale);
					float yTo = toY(sum, baseline, scale);
					barPaint.setColor(colors != null && colors.length > 0 ? colors[i % colors.length] : Color.GRAY);
					canvas.drawRect(x0, Math.min(yFrom, yTo), x1, Math.max(yFrom, yTo), barPaint);
				}
				if (set.isDrawValuesEnabled()) {
					float yTop = toY(sum, baseline, scale);
					float y = drawValueAboveBar ? yTop - lineHeight * 0.25f : yTop + lineHeight;
					canvas.drawText(formatValue(sum), (x0 + x1) / 2f, y, textPaint);
				}
			}
		}

		canvas.drawLine(area.left, area.bottom, area.right, area.bottom, axisPaint);

		if (xVals != null && xVals.size() > 0) {
			float widest = 0f;
			for (String label : xVals) {
				widest = Math.max(widest, textPaint.measureText(label != null ? label : ""));
			}
			int step = Math.max(1, (int) Math.ceil((widest + lineHeight * 0.5f) / slot));
			float labelY = area.bottom + lineHeight;
			for (int i = 0; i < xVals.size(); i += step) {
				String label = xVals.get(i);
				if (label != null) {
					canvas.drawText(label, area.left + (i + 0.5f) * slot, labelY, textPaint);
				}
			}
		}

		if (description != null && description.length() > 0) {
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, right, top + lineHeight * 0.8f, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	private boolean hasEntries() {
		if (data == null || data.getDataSets() == null) {
			return false;
		}
		for (IBarDataSet set : data.getDataSets()) {
			if (set.getEntries() != null && set.getEntries().size() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Pixel y of a value, kept inside the drawing area. */
	private float toY(float value, float baseline, float scale) {
		float y = area.bottom - (value - baseline) * scale;
		return Math.max(area.top, Math.min(area.bottom, y));
	}

	private static String formatValue(float value) {
		if (value == Math.round(value)) {
			return String.valueOf(Math.round(value));
		}
		return String.format(java.util.Locale.getDefault(), "%.1f", value);
	}
}
