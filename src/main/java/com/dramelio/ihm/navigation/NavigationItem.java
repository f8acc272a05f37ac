package com.dramelio.ihm.navigation;

/**
 * One row of the navigation drawer: a title, an icon number (0 for a plain row, 1 to 5 for the
 * section icons, see NavigationListAdapter.getIcon) and an optional counter badge.
 */
public class NavigationItem {

	private String title;
	private int icon;
	private boolean counterVisibility = false;
	private String count = "0";

	public NavigationItem(String title, Integer icon) {
		this.title = title;
		this.icon = icon;
	}

	public NavigationItem(String title, Integer icon, boolean counterVisibility, String count) {
		this.title = title;
		this.icon = icon;
		this.counterVisibility = counterVisibility;
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getCount() {
		return count;
	}

	/**
	 * Only changes the text; the badge shows it while getCounterVisibility() is true.
	 */
	public void setCount(String count) {
		this.count = count;
	}

	public boolean getCounterVisibility() {
		return counterVisibility;
	}

	public void setCounterVisibility(boolean counterVisibility) {
		this.counterVisibility = counterVisibility;
	}
}
