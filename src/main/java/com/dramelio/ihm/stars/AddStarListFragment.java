/*
 * Declares only the bundle key names for a category and a search.
 */
package com.dramelio.ihm.stars;

import com.dramelio.utils.CustomFragment;

public class AddStarListFragment extends CustomFragment {

	public static final String BUNDLE_CATEGORY = "category";
	public static final String BUNDLE_SEARCH = "search";
	
}
