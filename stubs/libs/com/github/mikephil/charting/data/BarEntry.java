// Stand-in for MPAndroidChart 2.x's BarEntry (not the real library): one stacked bar, its segment values bottom to top, at an x index.
package com.github.mikephil.charting.data;

public class BarEntry {

	private final float[] vals;
	private final int xIndex;

	public BarEntry(float[] vals, int xIndex) {
		this.vals = vals;
		this.xIndex = xIndex;
	}

	public float[] getVals() {
		return vals;
	}

	public int getXIndex() {
		return xIndex;
	}

	/** The stack's sum. */
	public float getVal() {
		float sum = 0f;
		for (float v : vals) {
			sum += v;
		}
		return sum;
	}
}
