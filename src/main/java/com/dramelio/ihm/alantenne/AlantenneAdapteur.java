/*
 * Shows the model's alerts as an expandable list with three fixed sections: upcoming, current and
 * past, in enum order. Each section reserves one extra child for a placeholder cell. For upcoming
 * lives it is the first child, for past lives the last child, and the empty current section shows
 * it as its only child. Loading flags, set by the owning list view and cleared by finishLoading,
 * decide whether a placeholder shows a spinner or another layout. Tapping a filled row opens an
 * AlertDetailFragment through the navigation activity and records a tracking event.
 */
package com.dramelio.ihm.alantenne;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.entities.Program;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;

public class AlantenneAdapteur extends BaseExpandableListAdapter {
	
	/**
	 * Constant order fixes group order and group positions, because getChild, getChildrenCount and
	 * getGroupView all index values() by groupPosition.
	 */
	public enum mGroupIDs {
		NEXT_LIVE_ALERT,
	    LIVE_ALERT,
	    OLD_LIVE_ALERT
	}

	private AlantenneModel mAlantenneModel;
	private Context mContext;
	private NavigationActivity mNavigationActivity;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses.
	 */
	protected static LayoutInflater mInflater = null;
	
	/**
	 * getChildView reads these flags to choose between a spinner and a prompt cell;
	 * AlantenneExpandableListView writes them directly.
	 */
	protected boolean mIsLoadingNextLives = false;
	protected boolean mIsLoadingOldLives = false;
	/**
	 * Starts true because the list view requests current lives right after building the adapter.
	 */
	protected boolean mIsLoadingCurrentLives = true;
	
	public AlantenneAdapteur(
			Context context,
			NavigationActivity navigationActivity,
			AlantenneModel alantenneModel
		) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAlantenneModel = alantenneModel;
		mContext = context;
		mNavigationActivity = navigationActivity;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Alert alert = null;
		
		// A position outside 0..2 throws ArrayIndexOutOfBoundsException.
		switch (mGroupIDs.values()[groupPosition]) {
			case LIVE_ALERT: {
				// With no current lives, the single child from getChildrenCount maps to null, and
				// getChildView draws the loading or "no current live" cell for it.
				if (mAlantenneModel.getCurrentLives().size() > 0)
					alert = mAlantenneModel.getCurrentLives().get(childPosition);
				break;
			}
			case NEXT_LIVE_ALERT: {
				// First child is the loading cell; next lives are listed in reverse order
				if (childPosition == 0) {
					alert = null;
				}
				else {
					// Example: with 3 next lives, child 1 reads index 2 and child 3 reads index 0.
					alert = mAlantenneModel.getNextLives().get(mAlantenneModel.getNextLives().size()-childPosition);
				}
				break;
			}
			case OLD_LIVE_ALERT: {
				// Last child is the loading cell
				if (childPosition == mAlantenneModel.getOldLives().size()) {
					alert = null;
				}
				else {
					alert = mAlantenneModel.getOldLives().get(childPosition);
				}
				break;
			}
		}
		
		return alert;
	}
	

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only child positions, so they are unique within a group but not stable, which
		// matches hasStableIds returning false.
		return childPosition;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final Alert alert = (Alert) getChild(groupPosition, childPosition);
		View returnView = null;
		
		// Tested before the null-alert branch so the empty current group never gets the load-more
		// cell.
		if (groupPosition == mGroupIDs.LIVE_ALERT.ordinal() && mAlantenneModel.getCurrentLives().size() == 0) {
			if (mIsLoadingCurrentLives)
				returnView = mInflater.inflate(R.layout.loading_cell, null);
			else {
				returnView = mInflater.inflate(R.layout.alantenne_no_current_live, null);
			}
		}
		else if (alert == null || alert.getProgram() == null) {
			// Reached by placeholder cells and by any alert without a program; a spinner shows
			// only while that group is loading.
			if (groupPosition == mGroupIDs.OLD_LIVE_ALERT.ordinal() && mIsLoadingOldLives)
				returnView = mInflater.inflate(R.layout.loading_cell, null);
			else if (groupPosition == mGroupIDs.NEXT_LIVE_ALERT.ordinal() && mIsLoadingNextLives)
				returnView = mInflater.inflate(R.layout.loading_cell, null);
			else
				returnView = mInflater.inflate(R.layout.alantenne_loading_next_previous, null);
			
			returnView.setBackgroundColor(mContext.getResources().getColor(R.color.onair_gray_light));
		}
		else {
			// Rows alternate layouts: child 0 uses the left layout, child 1 the right, and so on.
			if (childPosition%2 == 1) {
				returnView = mInflater.inflate(R.layout.alantenne_right_alert, null);
			}
			else {
				returnView = mInflater.inflate(R.layout.alantenne_left_alert, null);
			}
			
			// Past and upcoming rows get a grey background and a grey marker; current rows keep
			// the layout's colours.
			if (groupPosition == mGroupIDs.OLD_LIVE_ALERT.ordinal() || groupPosition == mGroupIDs.NEXT_LIVE_ALERT.ordinal()) {
				returnView.setBackgroundColor(mContext.getResources().getColor(R.color.onair_gray_light));
				returnView.findViewById(R.id.red_ovale).setBackground(mContext.getResources().getDrawable(R.drawable.alantenne_red_round_grey_background));
			}
			
			final Program program = alert.getProgram();
			
			TextView programHour = (TextView) returnView.findViewById(R.id.program_hour);
			TextView programDescription = (TextView) returnView.findViewById(R.id.program_description);
			TextView programName = (TextView) returnView.findViewById(R.id.program_name);
			
			// One listener is shared by description, name and logo, and it captures this row's
			// alert.
			final View.OnClickListener openAlertClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final AlertDetailFragment fragment = new AlertDetailFragment();
					fragment.setAlert(alert);
					mNavigationActivity.startStackedFragment(fragment);
					Trackers.addTracking(mContext, Trackers.ALANTENNE_OPEN_ALERT);
				}
				
			};
			
			if (programHour != null)
				programHour.setText(alert.getAlertSmallDateAndHourString());
			
			// A full name equal to the text "null" counts as missing, just like a Java null; only
			// the main star's name is checked, though the text lists all stars.
			if (programDescription != null
				&& alert.getStar().getFullname() != null
				&& alert.getStar().getFullname().compareTo("null") != 0) {
				programDescription.setText(alert.getAllStarsName());
				programDescription.setOnClickListener(openAlertClickListener);
			}
			else {
				programDescription.setVisibility(View.GONE);
			}
			
			if (programName != null
				&& program.getName() != null
				&& program.getName().compareTo("null") != 0) {
				programName.setText(program.getName());
				programName.setOnClickListener(openAlertClickListener);
			}
			else {
				programName.setVisibility(View.GONE);
			}
			
			final DownloadImageView mediaIcon = (DownloadImageView) returnView.findViewById(R.id.logo_media);
			// The logo is loaded through the shared BaseImageLoader instance, and taps on it open
			// the alert too.
			BaseImageLoader.getInstance(mContext).DisplayImage(alert.getMedia().getLogo(), mediaIcon, false);
			mediaIcon.setOnClickListener(openAlertClickListener);
		}
		
		return returnView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The default of 1 is the placeholder child of an empty current group.
		int count = 1;
		switch (mGroupIDs.values()[groupPosition]) {
			case LIVE_ALERT: {
				if (mAlantenneModel.getCurrentLives().size() > 0)
					count = mAlantenneModel.getCurrentLives().size();
				break;
			}
			case NEXT_LIVE_ALERT: {
				// The +1 is the loading cell at position 0.
				count = mAlantenneModel.getNextLives().size() + 1;
				break;
			}
			case OLD_LIVE_ALERT: {
				// The +1 is the loading cell after the last old live.
				count = mAlantenneModel.getOldLives().size() + 1;
				break;
			}
		}
		
		return count;
	}

	@Override
	public Object getGroup(int position) {
		// Groups carry no data object; getGroupView builds each header from the position alone.
		return null;
	}

	@Override
	public int getGroupCount() {
		return mGroupIDs.values().length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored, so a new header is inflated on every call.
		TextView groupView = (TextView)mInflater.inflate(R.layout.alantenne_group_view, null);
		
		switch (mGroupIDs.values()[groupPosition]) {
			case LIVE_ALERT: {
				groupView.setText("EN CE MOMENT");
				break;
			}
			case NEXT_LIVE_ALERT: {
				groupView.setText("PROCHAINEMENT");
				break;
			}
			case OLD_LIVE_ALERT: {
				groupView.setText("PLUS TOT");
				break;
			}
		}
		
		// The group is expanded again on every header draw, so groups stay open; the cast assumes
		// the parent is an ExpandableListView.
		ExpandableListView mExpandableListView = (ExpandableListView)parent;
		mExpandableListView.expandGroup(groupPosition);
		
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable; taps are handled by listeners on individual child views.
		return false;
	}
	
	/**
	 * The list view calls this from the model's completion callback; clearing all three flags
	 * turns spinners into prompt or empty cells on the redraw.
	 */
	public void finishLoading() {
		mIsLoadingCurrentLives = false;
		mIsLoadingNextLives = false;
		mIsLoadingOldLives = false;
		notifyDataSetChanged();
	}
}
