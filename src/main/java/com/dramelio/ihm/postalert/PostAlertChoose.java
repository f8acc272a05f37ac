/*
 * Lets the user choose when a star appears on a media, in one of four ways, and turns that choice
 * into an Alert handed on to PostAlertConfirmFragment.getNextFragment. The ways are: now; by
 * picking a program from ProgramListFragment; in a number of minutes typed into a dialog; or at a
 * date then a time from two chained pickers. setParams must supply the star and media before the
 * view is built, since onCreateView and every click read them. The two "already set" flags are
 * shared by the nested picker callbacks so each picker acts once per opening.
 */
package com.dramelio.ihm.postalert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.Star;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.entities.WebServiceMedia;

import java.lang.reflect.Field;
import java.util.Calendar;

public class PostAlertChoose extends CustomFragment implements View.OnClickListener {

	/**
	 * The four choice buttons, all routed to onClick through this fragment as listener.
	 */
	private Button				buttons[];
	private Star				star;
	private Media				media;
	private View				viewf;

	/**
	 * Reset to false just before the date picker is shown, then set by the first onDateSet so
	 * later calls on the same opening return at once.
	 */
	private boolean dateAlreadySet = false;

	/**
	 * Same guard as dateAlreadySet, for the time picker's onTimeSet.
	 */
	private boolean timeAlreadySet = false;

	private boolean	ok_date;
	
	private boolean	ok_time;
	
	/**
	 * Must be called before the view is created: onCreateView dereferences both star and media
	 * without a null check.
	 */
	public void setParams(Star star, Media media) {
		this.star = star;
		this.media = media;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		viewf = inflater.inflate(R.layout.postalert_choices, container, false);		

		this.buttons = new Button[4];
		this.buttons[0] = (Button) viewf.findViewById(R.id.postalert_choice_1_button);
		this.buttons[1] = (Button) viewf.findViewById(R.id.postalert_choice_2_button);
		this.buttons[2] = (Button) viewf.findViewById(R.id.postalert_choice_3_button);
		this.buttons[3] = (Button) viewf.findViewById(R.id.postalert_choice_4_button);

		for (Button b : buttons)
			b.setOnClickListener(this);

		// Only "M" gets the masculine verb form; any other value, including other case spellings,
		// gets the feminine one.
		if (star.getSexe().equals("M"))
			((TextView) viewf.findViewById(R.id.postalert_choice_desc)).setText("Quand " + star.getFullname() + " intervient-il sur " + media.getName() + " ?");
		else
			((TextView) viewf.findViewById(R.id.postalert_choice_desc)).setText("Quand " + star.getFullname() + " intervient-elle sur " + media.getName() + " ?");

		getNavigationActivity().setSubtitle("Date");

		return viewf;

	}

	@SuppressLint("NewApi")
	public void onClick(View view) {

		switch (view.getId()) {

			case R.id.postalert_choice_1_button: {

				Alert alert = new Alert();
				
				alert.setUser(OnAirApplication.getAccount(context).getUser());
				alert.setMedia(media);
				alert.setStar(star);
				// Immediate alert: the current time, flagged as now, with the text built here
				// rather than through buildText.
				alert.setAlert_date(Calendar.getInstance());
				alert.setNow(true);

				if (star.getSexe().equals("M"))
					alert.setText(String.format("%s\n est présent sur %s", star.getFullname(), media.getName()));
				else
					alert.setText(String.format("%s\n est présente sur %s", star.getFullname(), media.getName()));

				Fragment fragment = PostAlertConfirmFragment.getNextFragment(alert);

				getNavigationActivity().startStackedFragment(fragment);

			}
				break;


			case R.id.postalert_choice_2_button: {

				ProgramListFragment pFragment = new ProgramListFragment();

				pFragment.setStar(star);

				pFragment.setMedia(media);

				// The request is built from the media id parsed as an int and handed to the list
				// fragment, which runs it; a non-numeric id throws NumberFormatException here.
				pFragment.setCall(
						WebServiceMedia.getProgramByNameWithIdMedia(Integer.parseInt(media.getIdMedia()), ""));

				getNavigationActivity().startStackedFragment(pFragment);

			}
				break;


			case R.id.postalert_choice_3_button: {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

				LayoutInflater inflater = getActivity().getLayoutInflater();

				View vidial = inflater.inflate(R.layout.popup_later, null);

				final EditText edit = ((EditText) vidial.findViewById(R.id.postalert_choice_2_edit));
				
				edit.requestFocus();

				builder.setView(vidial);

				builder.setTitle(R.string.postalert_choose_3);

				builder.setPositiveButton(R.string.postalert_choose_33,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							open(edit);
						}
					}).setNegativeButton("Annuler", null);

				// The dialog is created before the key listener is attached so that ENTER can
				// dismiss it and then call open, the same path as the positive button; returning
				// true consumes the key.
				final Dialog dialog = builder.create();
				edit.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_ENTER) {
							dialog.dismiss();
							open(edit);
							return true;
						}
						return false;
					}
				});
				dialog.show();
			}
				break;


			case R.id.postalert_choice_4_button: {
				
				// now is read before c, so choosing today's date never counts as past at the date
				// step; only the time step can reject it.
				final Calendar now = Calendar.getInstance();
				
				final Calendar c = Calendar.getInstance();

				final int hour = c.get(Calendar.HOUR_OF_DAY);
				
				final int minute = c.get(Calendar.MINUTE);

				final int year = c.get(Calendar.YEAR);
				
				final int month = c.get(Calendar.MONTH);
				
				final int day = c.get(Calendar.DAY_OF_MONTH);

				DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
					
					@SuppressLint("NewApi")
					public void onDateSet(android.widget.DatePicker view, int newyear, final int monthOfYear, final int dayOfMonth) {
						
						if (dateAlreadySet) return;
						dateAlreadySet = true;
						
						c.set(Calendar.YEAR, newyear);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Example: today is the 10th and the 9th is picked; c falls before now, a
						// warning is shown and no time picker opens.
						if (c.before(now)){
							Utils.showDialog(context, "Vous avez incrit une date passée", "Attention");	
							return;
						}
						TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
							
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								
								if (timeAlreadySet) return;
								
								timeAlreadySet = true;
								
								c.set(Calendar.HOUR_OF_DAY, hourOfDay);
								c.set(Calendar.MINUTE, minute);
								// Example: now is 14:30 on the chosen day and 14:10 is picked; c
								// is before now, so the warning is shown and no alert is built.
								if (c.before(now)){
									Utils.showDialog(context, "Vous avez incrit une heure passée", "Attention");
									return;
								}
			
								Alert alert = new Alert();
								
								alert.setUser(OnAirApplication.getAccount(context).getUser());
								alert.setMedia(media);
								alert.setStar(star);
								alert.setAlert_date(c);
								alert.buildText(true);

								Fragment fragment = PostAlertConfirmFragment.getNextFragment(alert);
								getNavigationActivity().startStackedFragment(fragment);
							}
						}, hour, minute, true);
						
						timeDialog.setTitle("Choisir l'heure");
						timeDialog.show();
					}
				}, year, month, day);
				
				// From Honeycomb on, the picker itself blocks dates before c, which still holds
				// the current time here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					datePickerDialog.getDatePicker().setMinDate(c.getTimeInMillis());
				}
				else{
					// Older platforms: reach the dialog's private picker to reject past dates
					try{
						Field mDatePickerField = datePickerDialog.getClass().getDeclaredField("mDatePicker");
						mDatePickerField.setAccessible(true);
						DatePicker mDatePickerInstance = (DatePicker) mDatePickerField.get(datePickerDialog);
	
						mDatePickerInstance.init(year, month, day, new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int newyear, int newmonth, int newday) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(newyear, newmonth, newday);
							// Any date before c snaps the picker back to today, passing this same
							// listener so the check stays active.
							if(c.after(newDate)) view.init(year, month, day, this);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				datePickerDialog.setTitle("Choisir une date");
				// Cleared on every opening so the callbacks of a fresh dialog are not skipped
				// because of an earlier one.
				this.dateAlreadySet = false;
				this.timeAlreadySet = false;
				datePickerDialog.show();
			}
				break;
		}
	}

	/**
	 * Offsets the current time by the typed minutes, e.g. "15" at 10:00 gives 10:15, and moves to
	 * the next step; returns false after a toast when the text is not an integer, including when
	 * it is empty.
	 */
	private boolean open(EditText edit){
		try {
		Alert alert = new Alert();
		alert.setUser(OnAirApplication.getAccount(context).getUser());
		alert.setMedia(media);
		alert.setStar(star);
		
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, Integer.parseInt(edit.getText().toString()));
		alert.setAlert_date(calendar);
		alert.buildText(true);

		Fragment fragment = PostAlertConfirmFragment.getNextFragment(alert);

		getNavigationActivity().startStackedFragment(fragment);
		
		return true;
		} catch (NumberFormatException e) {
		Utils.ToastActivity(getActivity(), "Le nombre entré n'est pas valide");
		return false;
		}
		
	}

}
