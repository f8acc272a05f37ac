// Stand-in for MPAndroidChart 2.x's XAxis (not the real library): the stand-in chart always draws the x labels under the bars.
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;

	public void setPosition(XAxisPosition pos) {
		this.position = pos;
	}
}
