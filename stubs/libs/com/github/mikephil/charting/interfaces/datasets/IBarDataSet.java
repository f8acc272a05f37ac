// Stand-in for MPAndroidChart 2.x's IBarDataSet (not the real library): what the stand-in BarChart reads from a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public interface IBarDataSet {

	List<BarEntry> getEntries();

	/** The stack segments' colours, used in turn (segment i takes colour i modulo the count). */
	int[] getColors();

	boolean isDrawValuesEnabled();

	/** The largest stack sum among the entries, 0 when there is none. */
	float getYMax();
}
