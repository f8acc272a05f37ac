/*
 * Shared base for the suggestion screens. Subclasses list their fields through getField and supply
 * the web-service call. This class builds one widget per field into a CustomForm, checks it on
 * submit, asks for confirmation and sends the call asynchronously with itself as delegate. Widgets
 * are stored in fields under each field's enum name, which is how subclasses look them up. A
 * successful response shows a dialog and pops this fragment off the back stack; a failure shows
 * the error as a toast.
 */
package com.dramelio.ihm.feedback;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.CustomForm;
import com.dramelio.ihm.SuggestEditText;
import com.dramelio.ihm.SuggestSpinner;
import com.dramelio.ihm.SuggestSpinnerMulti;
import com.dramelio.ihm.SuggestView;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class SuggestFragment extends CustomFragment implements
		View.OnClickListener, WebServiceDelegate {
	protected View focusField = null;
	protected EditText comment;
	protected CustomForm fields;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.star_modify_suggest, container, false);
		this.getNavigationActivity().setHelpMmenuTarget(null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.star_modify_suggest_layout);

		// Must exist before createForm, which registers every widget in it.
		fields = new CustomForm();
		createForm(inflater, layout);

		View valid = inflater.inflate(R.layout.feedback_footer, null);
		layout.addView(valid);
		comment = (EditText) valid.findViewById(R.id.suggest_footer_comment);
		CustomButton suggestButton = (CustomButton) valid
				.findViewById(R.id.suggest_footer_button);
		suggestButton.setOnClickListener(this);
		InputMethodManager imgr = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// createForm set focusField to the first field's widget, so the keyboard is offered at the
		// top of the form.
		imgr.showSoftInput(focusField, InputMethodManager.SHOW_IMPLICIT);
		focusField.requestFocus();

		return view;
	}

	public void createForm(LayoutInflater inflater, LinearLayout layout) {
		for (FormFields field : getField()) {

			final View suggest = inflater.inflate(R.layout.feedback_field, null);
			SuggestView<?> currentField = null;
			switch (field.getType()) {
			case EditText:
				SuggestEditText edit = new SuggestEditText(context, suggest);
				currentField = edit;
				break;
			case Time:
				SuggestEditText time = new SuggestEditText(context, suggest);
				currentField = time;
				final SuggestEditText timeFinal = time;
				// Not focusable, so a tap opens the time picker instead of the keyboard.
				time.getField().setFocusable(false);
				time.getField().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Calendar mcurrentTime = Calendar.getInstance();
						if (!timeFinal.getField().getText().toString().equals("")) {
							try {
								// Stored text uses H as separator, e.g. "08H30" is read as 08:30.
								// An unparsable value is only logged, and the picker starts at the
								// current time.
								mcurrentTime.setTime(new SimpleDateFormat("HH:mm").parse(timeFinal.getField().getText().toString().replace("H", ":")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						TimePickerDialog mTimePicker = new TimePickerDialog(
								getActivity(),
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(
											TimePicker timePicker,
											int selectedHour, int selectedMinute) {

										Calendar calfin = Calendar
												.getInstance();
										calfin.set(Calendar.HOUR_OF_DAY,
												selectedHour);
										calfin.set(Calendar.MINUTE,
												selectedMinute);
										// Written back in the same form, e.g. hour 8 minute 5
										// becomes "08H05", so a later tap can parse it again.
										timeFinal
												.setText(new SimpleDateFormat(
														"HH:mm").format(calfin
														.getTime())
														.replace(":", "H"));
										timeFinal.refreshTick();
									}
								}, mcurrentTime.get(Calendar.HOUR_OF_DAY),
								mcurrentTime.get(Calendar.MINUTE), true);
						mTimePicker.show();
					}
				});
				break;
			case Spinner:
				SuggestSpinner suggestSpinner = new SuggestSpinner(context,
						inflater, suggest, field.getEnumList());
				currentField = suggestSpinner;
				break;
			case SpinnerMulti:
				SuggestSpinnerMulti suggestSpinnerMulti = new SuggestSpinnerMulti(
						context, inflater, suggest, field.getEnumList());
				currentField = suggestSpinnerMulti;
				break;
			}
			
			// Set from the enum default before setDefaultValue, which runs later and may adjust
			// the widget.
			currentField.setMandatory(field.isMandatory());
			fields.put(field.name(), currentField);
			if (focusField == null) {
				focusField = currentField.getField();
			}
			// getIdentifier returns 0 when no string resource has that name, so such fields get no
			// hint.
			int resId = getResources().getIdentifier(field.getHint(),
					"string", context.getPackageName());
			if (resId > 0) {
				currentField.setHint(getResources().getString(resId));
			}
			setDefaultValue(field, currentField);
			layout.addView(suggest);
		}
	}

	protected void setDefaultValue(FormFields field,
			SuggestView<?> currentField) {
	}

	protected String getMessageKO() {
		return getActivity().getResources().getString(R.string.suggest_ko);
	}

	protected abstract WebServiceCall getWebServiceCall();

	protected abstract FormFields[] getField();

	@Override
	public void onClick(View v) {
		// An incomplete form only shows the error text; nothing is sent.
		if (!fields.isComplete()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(getMessageKO()).setTitle(
					R.string.suggest_ko_title);
			builder.setPositiveButton("ok", null);
			AlertDialog dialog = builder.create();
			dialog.show();

		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(R.string.suggest_help).setTitle(
					R.string.suggest_help_title);
			builder.setNegativeButton("Annuler", null);
			// creation de la reference pour l'objet anonyme
			final SuggestFragment fragment = this;
			builder.setPositiveButton("Valider",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// getWebServiceCall runs only after confirmation, so it reads the
							// field values current at that moment.
							new WebServiceAsyncTask(fragment,
									getWebServiceCall())
									.execute();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void showProgressDialog() {
		Utils.showProgress(getActivity());
	}

	@Override
	public void hideProgressDialog() {
		Utils.hideProgress(getActivity());
	}

	@Override
	public void receive(WebServiceResult result) {
		if (result.isStatusOK()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage(R.string.suggest_ok).setTitle(
					R.string.suggest_ok_title);
			builder.setPositiveButton("ok", null);
			AlertDialog dialog = builder.create();
			dialog.show();
			// Pops right after showing the dialog, returning to the previous screen.
			getNavigationActivity().getSupportFragmentManager().popBackStack();
		} else {
			Utils.ToastActivity(getActivity(), result.getErrorMessage(context));
		}

	}


}
