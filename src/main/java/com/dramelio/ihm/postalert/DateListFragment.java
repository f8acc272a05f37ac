package com.dramelio.ihm.postalert;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists the dates within NUMBER_OF_DAYS on which the alert's program airs. Picking one sets the
 * alert to that day at the program's start time and opens the confirmation step.
 */
public class DateListFragment extends CustomFragment implements AdapterView.OnItemClickListener {

	/**
	 * Broadcast days as digits, 1 = Monday to 7 = Sunday, matched with contains().
	 */
	public final static String EXTRA_DAYS = "extra_days";
	private ListView listview;

	private final static int NUMBER_OF_DAYS = 15;
	private String days;
	private Alert alert;

	private ArrayList<Calendar> assets;

	public void setAlert(Alert alert) {
		this.alert = alert;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.postalert_date_list, container, false);
		listview = (ListView) view.findViewById(R.id.postalert_date_listview);
		// get the day string
		days = getArguments().getString(EXTRA_DAYS);

		listview.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, getList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);

				Typeface tf = Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.main_font));
				text.setTypeface(tf);
				text.setTextColor(getResources().getColor(R.color.onair_gray_dark_text));

				return view;
			}
		});

		listview.setOnItemClickListener(this);

		return view;
	}

	/**
	 * get date from today for next 15 days according to days of program
	 * 
	 * @return ArrayList of String
	 */

	private ArrayList<String> getList() {
		// current day
		Calendar calendar = Calendar.getInstance();
		// current day of week
		// Sunday returns 0, Monday 1
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// Sunday becomes 7
		if (day_of_week == 0)
			day_of_week = 7;

		// list and assets are parallel, so label n belongs to assets.get(n), and onItemClick
		// relies on that.
		ArrayList<String> list = new ArrayList<String>();
		assets = new ArrayList<Calendar>();

		// Program times use 'H' as separator, e.g. "20H45", which becomes "20:45" before parsing.
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");

		// if program is in the day in string "days" we add today
		if (days.contains("" + day_of_week)) {
			Calendar now = Calendar.getInstance();
			//get end date of the normal program
			Calendar emission = Calendar.getInstance();
			
			Calendar heure = Calendar.getInstance();
			// On a parse failure, heure keeps the current time.
			try {
				heure.setTime(f.parse(alert.getProgram().getEndTime().replace('H', ':')));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//set end date for today date to compare with current time
			emission.set(Calendar.HOUR_OF_DAY, heure.get(Calendar.HOUR_OF_DAY));
			emission.set(Calendar.MINUTE, heure.get(Calendar.MINUTE));
			
			// Today is offered only while the program's end time has not yet passed.
			if (now.before(emission)) {
				list.add("Aujourd'hui");
				assets.add(Calendar.getInstance());
			}
		}

		// Tomorrow's day number wraps, so 7 (Sunday) % 7 + 1 = 1 (Monday).
		if (days.contains("" + (day_of_week % 7 + 1))) {
			list.add("Demain");
			// calendar to take into account tomorrow date
			Calendar cal = Calendar.getInstance();
			// Adding to DAY_OF_WEEK moves the date itself, crossing month and year ends.
			cal.add(Calendar.DAY_OF_WEEK, 1);
			assets.add(cal);
		}

		// Day and month names follow the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMMM yyyy");

		// following days, from the day after tomorrow up to NUMBER_OF_DAYS ahead
		for (int i = day_of_week + 2; i <= day_of_week + NUMBER_OF_DAYS; i++) {
			// Maps i back to 1..7. For a Saturday (6), i = 8 gives offset 1, Monday, two days
			// ahead.
			int offset = (i - 1) % 7 + 1;
			// if in current week day there is the program broadcast
			if (days.contains("" + offset)) {
				Calendar date = Calendar.getInstance();
				// get date for week
				date.add(Calendar.DAY_OF_WEEK, i - day_of_week);
				
				list.add(formatter.format(date.getTime()));
				assets.add(date);

			}
		}

		return list;
	}

	/**
	 * set date of alert to the right day
	 */

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes assets directly because this list has no header or footer rows.
		Calendar calendar = Calendar.getInstance();
		
		Calendar heure = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("HH:mm");
		// On a parse failure, the start time falls back to the current time.
		try {
			heure.setTime(f.parse(alert.getProgram().getStartTime().replace('H', ':')));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//set alert time with start date of the program saved
		calendar.set(assets.get(position).get(Calendar.YEAR), 
					assets.get(position).get(Calendar.MONTH),
					assets.get(position).get(Calendar.DAY_OF_MONTH), 
					heure.get(Calendar.HOUR_OF_DAY),
					heure.get(Calendar.MINUTE));

		alert.setAlert_date(calendar);
		alert.buildText(true);

		Fragment fragment = PostAlertConfirmFragment.getNextFragment(alert);
		getNavigationActivity().startStackedFragment(fragment);
	}

}
