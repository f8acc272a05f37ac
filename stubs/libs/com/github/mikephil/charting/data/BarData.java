// Stand-in for MPAndroidChart 2.x's BarData (not the real library): the x labels and the data sets of a bar chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

	private final List<String> xVals;
	private final List<IBarDataSet> dataSets;

	public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<IBarDataSet> getDataSets() {
		return dataSets;
	}
}
