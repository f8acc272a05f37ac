// Stand-in for MPAndroidChart 2.x's BarDataSet (not the real library): the bars of one series with their segment colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarDataSet implements IBarDataSet {

	private final List<BarEntry> entries;
	private final String label;
	private int[] colors = {Color.rgb(140, 234, 255)};
	private boolean drawValues = true;

	public BarDataSet(List<BarEntry> yVals, String label) {
		this.entries = yVals;
		this.label = label;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setDrawValues(boolean enabled) {
		this.drawValues = enabled;
	}

	@Override
	public List<BarEntry> getEntries() {
		return entries;
	}

	@Override
	public int[] getColors() {
		return colors;
	}

	@Override
	public boolean isDrawValuesEnabled() {
		return drawValues;
	}

	@Override
	public float getYMax() {
		// Recomputed from the entries on each call, 0 when there are none, whereas the library's
		// data set works out its maximum when it is built and keeps it.
		float max = 0f;
		boolean first = true;
		for (BarEntry e : entries) {
			float sum = e.getVal();
			if (first || sum > max) {
				max = sum;
				first = false;
			}
		}
		return max;
	}

	@Override
	public String toString() {
		return "BarDataSet(" + label + ", " + entries.size() + " entries)";
	}
}
