// Stand-in for MPAndroidChart 2.x's YAxis (not the real library): holds the axis minimum, which the stand-in chart uses as the bars' baseline.
package com.github.mikephil.charting.components;

public class YAxis {

	public enum AxisDependency {
		RIGHT
	}

	private float axisMinValue = 0f;

	public void setAxisMinValue(float min) {
		this.axisMinValue = min;
	}

	public float getAxisMinValue() {
		return axisMinValue;
	}
}
