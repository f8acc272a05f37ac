// Stand-in for MPAndroidChart 2.x's Legend (not the real library): only the enabled flag; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
