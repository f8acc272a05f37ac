package com.dramelio.ihm.connection;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Constants;
import com.dramelio.utils.CustomFragment;

/**
 * Reminder settings read by AlertDetailFragment, saved as ints in the default preferences as soon
 * as a choice is made:
 * - Constants.RECALL_TYPE_SETTINGS: 0 calendar event, 1 in-app alarm (default), 2 ask each time;
 * - Constants.AUTOMATIC_RECALL_SETTINGS, the reminder offered when leaving an unread alert:
 *   0 set it without asking, 1 never, 2 ask (default).
 * Choosing the calendar needs READ_CALENDAR; it is saved only once the permission is granted.
 */
public class RecallTypeSettingsFragment extends CustomFragment {

	/**
	 * Radio buttons by saved value: the index in each array is the value stored.
	 */
	private static final int[] TYPE_BUTTONS = { R.id.recall_type_calendar, R.id.recall_type_inapp, R.id.recall_type_ask };
	private static final int[] AUTOMATIC_BUTTONS = { R.id.recall_automatic_always, R.id.recall_automatic_never, R.id.recall_automatic_ask };

	private RadioGroup typeGroup;
	private RadioGroup automaticGroup;
	/**
	 * Set while the buttons are checked from the saved values, so nothing is saved or asked then.
	 */
	private boolean showing;
	private boolean calendar_perm;

	public RecallTypeSettingsFragment() {
		idLayout = R.layout.recall_type_settings;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = super.onCreateView(inflater, container, savedInstanceState);
		getNavigationActivity().setSubtitle("Rappels");

		typeGroup = (RadioGroup) view.findViewById(R.id.recall_type_group);
		automaticGroup = (RadioGroup) view.findViewById(R.id.recall_automatic_group);

		showSavedValues();

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int type = indexOf(TYPE_BUTTONS, checkedId);
				if (showing || type < 0)
					return;
				// The calendar stays checked while the permission is asked; setCalendar_perm
				// saves it or puts the saved choice back.
				if (type == 0 && !askCalendarPermission())
					return;
				save(Constants.RECALL_TYPE_SETTINGS, type);
			}
		});

		automaticGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int automatic = indexOf(AUTOMATIC_BUTTONS, checkedId);
				if (showing || automatic < 0)
					return;
				save(Constants.AUTOMATIC_RECALL_SETTINGS, automatic);
			}
		});

		return view;
	}

	/**
	 * Answer to the READ_CALENDAR request, routed here by NavigationActivity: granted saves the
	 * calendar choice, refused keeps the previous one.
	 */
	public void setCalendar_perm(boolean calendar_perm) {
		this.calendar_perm = calendar_perm;
		if (calendar_perm)
			save(Constants.RECALL_TYPE_SETTINGS, 0);
		if (typeGroup != null)
			showSavedValues();
	}

	/**
	 * True when the permission is already there (always before API 23). Otherwise it asks for it
	 * with request code 252 and returns false; the answer comes back through setCalendar_perm.
	 */
	private boolean askCalendarPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CALENDAR },
					NavigationActivity.PERMISSION_CALENDAR);
			return false;
		}
		return true;
	}

	private void showSavedValues() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		showing = true;
		typeGroup.check(buttonOf(TYPE_BUTTONS, prefs.getInt(Constants.RECALL_TYPE_SETTINGS, 1)));
		automaticGroup.check(buttonOf(AUTOMATIC_BUTTONS, prefs.getInt(Constants.AUTOMATIC_RECALL_SETTINGS, 2)));
		showing = false;
	}

	private void save(String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	/**
	 * Button of a saved value; an unknown value checks nothing.
	 */
	private static int buttonOf(int[] buttons, int value) {
		return (value >= 0 && value < buttons.length) ? buttons[value] : -1;
	}

	private static int indexOf(int[] buttons, int id) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == id)
				return i;
		}
		return -1;
	}
}
