/*
 * Hosts the three-section alert list, owns its model and adapter, and turns drags past either end
 * into paging requests. On touch-down the gesture listener records whether the list is at its top
 * or bottom. A drag that follows in that direction asks the model for more upcoming or past lives
 * and raises the adapter's loading flag. The model's completion runnable clears the flags and then
 * restores the scroll position. mIsLoading blocks a further request until that callback runs.
 */
package com.dramelio.ihm.alantenne;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dramelio.entities.Media;
import com.dramelio.ihm.navigation.NavigationActivity;

public class AlantenneExpandableListView extends ExpandableListView {
	
	/**
	 * Set from each request until the model callback runs; edge drags are ignored while it is
	 * true.
	 */
	private boolean mIsLoading = false;
	private AlantenneAdapteur mAdapter;
	/**
	 * 0 means jump to the start of the current group after the load, a positive value is the
	 * upcoming count before new ones arrived, and -1 means no repositioning is pending.
	 */
	private int mNextLivesVisibleBeforeLoading = 0;
	private AlantenneModel mModel;
	private GestureDetector mGestureDetector;
	
	protected class overScrollGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		
		private boolean mCanOverScrollUp = false;
		private boolean mCanOverScrollDown = false;

		@Override
		public boolean onDown(MotionEvent e) {
			super.onDown(e);
			
			// Reset on each touch-down, so only a drag that starts at an edge can trigger a load.
			mCanOverScrollUp = false;
			mCanOverScrollDown = false;
			
			if (getFirstVisiblePosition() == 0) {
				mCanOverScrollUp = true;
				Log.d("expandableListView", "Can over scroll Up");
			}
			
			// getCount counts the flattened rows, headers included, so the last row being visible
			// means the bottom is reached.
			if (getLastVisiblePosition() == getCount()-1) {
				mCanOverScrollDown = true;
				Log.d("expandableListView", "Can over scroll Down");
			}
			
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			super.onScroll(e1, e2, distanceX, distanceY);
			
			if (!mIsLoading) {
				// In GestureDetector, distanceY is the previous y minus the current y, so a
				// negative value means the finger moves down, pulling past the top.
				if (distanceY < 0 && mCanOverScrollUp) {
					mNextLivesVisibleBeforeLoading = mModel.getNextLives().size();
					if (mModel.loadMoreNextLives()) {
						mIsLoading = true;
						mAdapter.mIsLoadingNextLives = true;
						mAdapter.notifyDataSetChanged();
					}
					
					// Cleared whether or not a load started, so one gesture sends at most one
					// request.
					mCanOverScrollUp = false;
					mCanOverScrollDown = false;
				}
				else if (distanceY > 0 && mCanOverScrollDown) {
					if (mModel.loadMoreOldLives()) {
						mIsLoading = true;
						mAdapter.mIsLoadingOldLives = true;
						mAdapter.notifyDataSetChanged();
					}
					
					mCanOverScrollUp = false;
					mCanOverScrollDown = false;
				}
			}

			// onTouchEvent ignores this return value and always forwards the event to the list.
			return false;
		}
		
	}

	public AlantenneExpandableListView(Context activity, final NavigationActivity currentActivity, Media.MediaType mediaType) {
		super(activity);
		
		mModel = new AlantenneModel(currentActivity, new Runnable() {
			
			@Override
			public void run() {
				mIsLoading = false;
				mAdapter.finishLoading();
				
				// Example for the branch below: with 4 upcoming lives before and 7 after, child
				// 7-4 = 3 of the upcoming group is selected.
				if (mNextLivesVisibleBeforeLoading == 0) {
					post(new Runnable() {
						public void run() {
							setSelectedChild(AlantenneAdapteur.mGroupIDs.LIVE_ALERT.ordinal(), 0, true);
						}
					});
					mNextLivesVisibleBeforeLoading = -1;
				}
				else if (mNextLivesVisibleBeforeLoading > 0) {
					// Keep the previously visible next lives in place after new ones are prepended
					setSelectedChild(
						AlantenneAdapteur.mGroupIDs.NEXT_LIVE_ALERT.ordinal(),
						mModel.getNextLives().size()-mNextLivesVisibleBeforeLoading,
						true
					);
					// Reset so a later load of old lives, which never sets this field, does not
					// move the selection.
					mNextLivesVisibleBeforeLoading = -1;
				}
			}
			
		}, mediaType);
		
		// The detector only sees events that onTouchEvent passes to it.
		mGestureDetector = new GestureDetector(activity,new overScrollGestureDetectorListener());
		
		mAdapter = new AlantenneAdapteur(
			activity,
			currentActivity,
			mModel
		);
		
		setAdapter(mAdapter);
		setGroupIndicator(null);
		setDivider(null);
		
		mModel.setFilter(currentActivity.getFilter());
		mModel.loadCurrentLives();
		// Set after the first request so edge drags are ignored until the model callback runs.
		mIsLoading = true;
		
		// Groups start expanded; getGroupView and the click listener below keep them that way.
		for(int i=0; i < mAdapter.getGroupCount(); i++){
			expandGroup(i);
		}
		
		this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		
		this.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks stops a tap on a header from collapsing it.
				return true;
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Only if the model accepts the new type are the flags reset to show the current-group spinner
	 * and a reload started; otherwise the method returns false and changes nothing.
	 */
	public boolean changeMediaType(Media.MediaType mediaType) {
		boolean sucess = true;
		
		if (mModel.changeMediaType(mediaType)) {
			mAdapter.mIsLoadingCurrentLives = true;
			mAdapter.mIsLoadingNextLives = false;
			mAdapter.mIsLoadingOldLives = false;
			mAdapter.notifyDataSetChanged();
			
			mModel.loadCurrentLives();
			mIsLoading = true;
			mNextLivesVisibleBeforeLoading = 0;
		}
		else
			sucess = false;
		
		return sucess;
	}
	
	/**
	 * Unlike changeMediaType, this clears the model's data first and always returns true.
	 */
	public boolean reload(String search) {
		mModel.setFilter(search);
		mModel.clear();
		
		mAdapter.mIsLoadingCurrentLives = true;
		mAdapter.mIsLoadingNextLives = false;
		mAdapter.mIsLoadingOldLives = false;
		mAdapter.notifyDataSetChanged();
		
		mModel.loadCurrentLives();
		mIsLoading = true;
		mNextLivesVisibleBeforeLoading = 0;
		
		return true;
	}
	
	public Media.MediaType getCurrentMediaType() {
		return mModel.getCurrentMediaType();
	}
	
	public void setFilter(String filter) {
		mModel.setFilter(filter);
	}

}
