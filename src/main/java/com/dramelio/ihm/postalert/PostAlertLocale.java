/*
 * Collects the details of a local alert about the star given through setStar: name, date, start
 * and optional end hour, a place picked from autocomplete suggestions, an optional link, a
 * description, an attendance checkbox and an optional image cropped to 3:1. The date and hour
 * pickers fill two calendars: start_date and end_date are created by the date choice, then only
 * their hour and minute are changed by the hour choices. Any hour picker is refused until a date
 * exists. On validate, checkInputs gates the build of an AlertLocal, which is handed with the
 * cropped bitmap to a stacked AlertLocaleFragment.
 */
package com.dramelio.ihm.postalert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelio.entities.AlertLocal;
import com.dramelio.entities.Place;
import com.dramelio.entities.Star;
import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.alert.ViewerFragment;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.DateFormat;
import com.dramelio.utils.StringUtils;
import com.dramelio.utils.autocomplete.PlacesAutoCompleteAdapter;
import com.dramelio.utils.custom.MyAutocompleteTextView;
import com.dramelio.utils.custom.MyEditText;
import com.dramelio.utils.pickers.DatePicker;
import com.dramelio.utils.pickers.HourPicker;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.Calendar;

/**
 * Fragment du completage d'une alerte locale
 */
public class PostAlertLocale extends CustomFragment {

    private View view;

    private TextView addhour;

    private MyEditText infos;
    private Star star;
    private MyEditText et_date;
    private MyEditText et_name;
    private AppCompatCheckBox compatCheckBox;
    private MyEditText et_hour;
    private MyEditText et_hour_end;
    private MyEditText et_description;
    private MyAutocompleteTextView autoCity;
    private String startCity;
    /**
     * Null until a date, today or later, is picked. Both are separate clones of that date, so
     * setting the end hour never moves the start.
     */
    private Calendar start_date;
    private Calendar end_date;
    private CropImageView cropImageView;

    private CustomButton addimage;
    private Uri uri;
    /**
     * Request code that onActivityResult matches to recognise the result of the document picker
     * opened in performFileSearch.
     */
    private static final int READ_REQUEST_CODE = 42;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_alerte_locale, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        this.getNavigationActivity().setTitle("Alerte Locale");
        this.getNavigationActivity().setSubtitle(null);

        et_name = (MyEditText) view.findViewById(R.id.event_name);

        et_description = (MyEditText) view.findViewById(R.id.local_description);

        et_date = (MyEditText) view.findViewById(R.id.date);
        et_date.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift opens the picker. Returning true consumes every touch
                // event, so the field never receives the touch itself and acts as a button.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DatePicker mDatePicker = new DatePicker();
                    mDatePicker.setOnDateSelected(new DatePicker.onDateSelected() {
                        @Override
                        public void dateSelected(Calendar date) {
                            // The picked day must be today or later (the picker gives today with
                            // the current time). A rejected date leaves the previous calendars and
                            // text unchanged.
                            if (date.after(Calendar.getInstance()) || DateFormat.toDisplay(date.getTime()).equals(DateFormat.toDisplay(Calendar.getInstance().getTime()))) {
                                start_date = (Calendar) date.clone();
                                end_date = (Calendar) date.clone();
                                et_date.setText(DateFormat.toDisplay(date.getTime()));
                            } else {
                                Toast.makeText(getActivity(), "Vous ne pouvez pas poster dans le passé !", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mDatePicker.show(getFragmentManager(), "DatePicker");
                }
                return true;

            }
        });

        et_hour = (MyEditText) view.findViewById(R.id.hour);
        et_hour_end = (MyEditText) view.findViewById(R.id.end_hour);
        et_hour.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (start_date != null) {
                        HourPicker mHourPicker = new HourPicker();
                        mHourPicker.setOnHourSelected(new HourPicker.onHourSelected() {
                            @Override
                            public void hourSelected(String formatHour) {
                                et_hour.setText(formatHour);
                                // formatHour is read as "HH:mm": characters 0–1 give the hour and
                                // 3–4 the minute, so "09:30" sets HOUR_OF_DAY 9 and MINUTE 30 on
                                // the already picked day.
                                start_date.set(Calendar.HOUR_OF_DAY, Integer.valueOf(formatHour.substring(0, 2)));
                                start_date.set(Calendar.MINUTE, Integer.valueOf(formatHour.substring(3, 5)));
                            }
                        });
                        mHourPicker.show(getFragmentManager(), "HourPicker");
                    } else {
                        Toast.makeText(getActivity(), "Choisir une date en premier", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        autoCity = (MyAutocompleteTextView) view.findViewById(R.id.location);
        PlacesAutoCompleteAdapter autoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1);
        autoCity.setAdapter(autoCompleteAdapter);

        // Choosing a suggestion closes the keyboard so the picked place stays in the field.
        autoCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                autoCity.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(autoCity.getWindowToken(), 0);
            }
        });

        autoCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action, such as pressing enter, wipes the typed text. Validation
                // later looks the place id up from this text, so only a suggestion picked from the
                // list is kept.
                autoCity.setText(null);
                autoCity.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(autoCity.getWindowToken(), 0);
                Toast.makeText(getActivity(), "Selectionnez un lieu dans la liste de propositions", Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        compatCheckBox = (AppCompatCheckBox) view.findViewById(R.id.check_presence);
        // star must already be set through setStar, since its full name fills the checkbox label
        // here.
        compatCheckBox.setText(String.format(getString(R.string.star_presence), star.getFullname()));

        infos = (MyEditText) view.findViewById(R.id.info);
        final CustomButton test = (CustomButton) view.findViewById(R.id.test);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infos.getText().length() > 0) {
                    ViewerFragment frag = new ViewerFragment();
                    String s = infos.getText().toString();
                    if(!s.contains("http://")){
                        s = "http://"+s;
                    }
                    frag.setUrl(s);
                    infos.clearFocus();
                    getNavigationActivity().startStackedAddFragment(frag);
                }
            }
        });
        infos.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The test button looks active (red) only while the link field has text; with
                // empty text its click does nothing.
                if (s.length() > 0) {
                    test.setBackground(getResources().getDrawable(R.drawable.red_button_selector_little_corners));
                } else {
                    test.setBackground(getResources().getDrawable(R.drawable.gray_button_selector_little_corners));

                }
            }

            @Override
            public void afterTextChanged(Editable e) {
            }
        });
        et_description.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning fires only when the length is exactly 250, so it shows each time an
                // edit lands on that count and not for other lengths.
                if (et_description.getText().length() == 250) {
                    Toast.makeText(getActivity(), "Description limitée à 250 caractères", Toast.LENGTH_SHORT).show();
                }
            }
        });

        addhour = (TextView) view.findViewById(R.id.addhour);
        addhour.setPaintFlags(addhour.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addhour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link toggles on the end-hour field's visibility: hidden means pick an end
                // hour, shown means remove it.
                if (et_hour_end.getVisibility() == View.GONE) {
                    if (start_date != null) {
                        HourPicker mHourPicker = new HourPicker();
                        mHourPicker.setOnHourSelected(new HourPicker.onHourSelected() {
                            @Override
                            public void hourSelected(String formatHour) {
                                et_hour_end.setText(formatHour);
                                et_hour_end.setVisibility(View.VISIBLE);
                                addhour.setText(R.string.delete_end_hour);
                                // end_date is on the same day as start_date, so only its hour and
                                // minute are set here. The "HH:mm" parsing is the same as for the
                                // start hour.
                                end_date.set(Calendar.HOUR_OF_DAY, Integer.valueOf(formatHour.substring(0, 2)));
                                end_date.set(Calendar.MINUTE, Integer.valueOf(formatHour.substring(3, 5)));

                            }
                        });
                        mHourPicker.show(getFragmentManager(), "HourPicker");
                    } else {
                        Toast.makeText(getActivity(), "Choisir une date en premier", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // Clearing the text is what stops validate from sending an end date; end_date
                    // keeps its old hour but is not read while this field is empty.
                    et_hour_end.setVisibility(View.GONE);
                    et_hour_end.setText("");
                    addhour.setText(R.string.add_end_hour);

                }
            }
        });


        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);

        addimage = (CustomButton) view.findViewById(R.id.image);
        addimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Toggles by the crop view's visibility. Hiding it does not clear the loaded
                // image, but validate sends the image only while it is shown.
                if (cropImageView.getVisibility() == View.GONE) {
                    performFileSearch();

                } else {
                    cropImageView.setVisibility(View.GONE);
                    addimage.setText(R.string.add_image);
                }

            }
        });

        final CustomButton validate = (CustomButton) view.findViewById(R.id.validate);
        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkInputs shows its own error toast, so a failed check only returns here.
                if(checkInputs()){
                    AlertLocaleFragment alertlocfrag = new AlertLocaleFragment();

                    AlertLocal alertLocal = new AlertLocal();
                    alertLocal.name = et_name.getText().toString();
                    Place place = new Place();
                    place.name = autoCity.getText().toString();
                    // The place id is looked up by the displayed text, which matches a suggestion
                    // because free typing is cleared on editor action.
                    place.GooglePlaceID = autoCompleteAdapter.getPlaceId(autoCity.getText().toString());
                    alertLocal.ids_place[0].place = place;
                    // start_date is not null here: checkInputs requires date text, and et_date
                    // receives text only in the branch that also creates start_date.
                    alertLocal.start_date = DateFormat.DateToString(start_date.getTime());

                    // An end date is sent only while an end hour is filled in; otherwise end_date
                    // is the empty string.
                    if (StringUtils.isNotNull(et_hour_end.getText().toString())) {
                        alertLocal.end_date = DateFormat.DateToString(end_date.getTime());
                    } else {
                        alertLocal.end_date = "";
                    }
                    alertLocal.fullNameStar = star.getFullName();
                    alertLocal.ids_star[0].id = Integer.parseInt(star.getIdStar());
                    alertLocal.ids_star[0].name = star.getFullname();
                    alertLocal.ids_star[0].is_attending = compatCheckBox.isChecked();
                    // is_negative is always the opposite of is_attending, both taken from the
                    // checkbox.
                    alertLocal.ids_star[0].is_negative = !compatCheckBox.isChecked();
                    alertLocal.ids_star[0].tag_excludes = new String[0];

                    alertLocal.pratical_informations = et_description.getText().toString();
                    alertLocal.alert_URL = infos.getText().toString();

                    alertlocfrag.setAlert(alertLocal);
                    // A hidden crop view sends no image, even when one was loaded earlier.
                    alertlocfrag.bitmap = cropImageView.getVisibility() == View.VISIBLE ? cropImageView.getCroppedImage() : null;

                    alertlocfrag.fake = true;

                    getNavigationActivity().startStackedAddFragment(alertlocfrag);
                }
            }
        });

    }

    /**
     * Checks name, place, hour and then date, in that order, with StringUtils.isNotNull. It toasts
     * only the first failing field and returns true only when all four pass.
     */
    private boolean checkInputs(){
        boolean isOK = false;
        if (!StringUtils.isNotNull(et_name.getText().toString())) {
            Toast.makeText(getActivity(), getResources().getString(R.string.error_name), Toast.LENGTH_SHORT).show();
        } else {
            if (!StringUtils.isNotNull(autoCity.getText().toString())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.error_location), Toast.LENGTH_SHORT).show();
            } else {
                if (!StringUtils.isNotNull(et_hour.getText().toString())) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_hour), Toast.LENGTH_SHORT).show();
                } else {
                    if (!StringUtils.isNotNull(et_date.getText().toString())) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error_date), Toast.LENGTH_SHORT).show();
                    } else {
                       isOK = true;
                    }
                }
            }
        }
        return isOK;
    }

    /**
     * Must be called before the view is created, because onViewCreated reads the star's name for
     * the checkbox and validate reads its id and names.
     */
    public void setStar(Star star) {
        this.star = star;
    }

    /**
     * Opens the system document picker limited to openable images. The chosen file comes back
     * through onActivityResult under READ_REQUEST_CODE.
     */
    public void performFileSearch() {

        // ACTION_OPEN_DOCUMENT is the intent to choose a file via the system's file
        // browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");


        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Other request codes and cancelled picks are ignored, so the crop view stays hidden and
        // the button keeps its add label.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            if (resultData != null) {
                uri = resultData.getData();
                Log.i("ModifyFragment", "Uri: " + uri.toString());
                showImage(uri);
            }
        }
    }

    /**
     * Shows the crop view and loads the image asynchronously from the uri, with a fixed 3:1 crop
     * frame and multi-touch enabled. It switches the button to its delete label, so the next click
     * hides the image.
     */
    private void showImage(Uri uri) {
        this.uri = uri;
        cropImageView.setVisibility(View.VISIBLE);
        cropImageView.setImageUriAsync(uri);
        cropImageView.setAspectRatio(3, 1);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setMultiTouchEnabled(true);
        addimage.setText(R.string.delete_image);
    }
}
