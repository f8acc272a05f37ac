/*
 * Holds one expandable row: a title, a layout resource id and an ExpandableView, each of which can
 * be replaced after construction.
 */
package com.dramelio.ihm.postalert;

public class ExpandableListItem {

	private String title;
	private int layoutid;
	/**
	 * Works with the view contract declared in ExpandableView.
	 */
	private ExpandableView draw;

	public ExpandableListItem(String title, int layoutid, ExpandableView draw) {
		this.title = title;
		this.layoutid = layoutid;
		this.draw = draw;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getLayoutid() {
		return layoutid;
	}
	
	public void setLayoutid(int layoutid) {
		this.layoutid = layoutid;
	}
	
	public ExpandableView getDraw() {
		return draw;
	}

	public void setDraw(ExpandableView draw) {
		this.draw = draw;
	}
}
