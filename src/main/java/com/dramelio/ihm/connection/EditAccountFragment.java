/*
 * Lets the signed-in member edit their account details, password and photo. onCreateView finds the
 * form widgets and wires the spinner, city suggestions, date picker and photo rotation, then load
 * fills the form from the account's stored Member. The submit button calls valid, which checks the
 * password fields, builds an edited clone of the member and sends it with the photo bytes through
 * a WebServiceAsyncTask. Only a successful reply replaces the stored member and password hash,
 * saves the account to the default shared preferences and pops this fragment off the back stack.
 * The birthday Calendar and the sexSelected flag are the state that the listeners write and valid
 * reads.
 */
package com.dramelio.ihm.connection;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Member;
import com.dramelio.ihm.CustomButton;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.autocomplete.PlacesAutoCompleteAdapter;
import com.dramelio.utils.custom.MyAutocompleteTextView;
import com.dramelio.utils.images.ImageLoaderMember;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class EditAccountFragment extends CustomFragment {

    private View view;
    private EditText lastname, firstname, ancient_pass, passnew, passnewconfirm, description, phone, birthday;
    private MyAutocompleteTextView autocity;
    private Button valid;
    private Spinner sex;
    /**
     * Birthday chosen or loaded; null means none, and valid then sends a null birthday.
     */
    private Calendar date;
    private boolean date_ok;

    private ProfileImageView imageView;
    /**
     * Display format, e.g. 24/03/1990; the server form below holds the same day as 1990-03-24.
     */
    private SimpleDateFormat parseToHuman = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat parseToServer = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * valid writes a sex only when this is true, so a spinner the user never touched leaves the
     * member's stored sex as it was, even though the spinner always shows some entry.
     */
    private boolean sexSelected = false;
    /**
     * Container of the three password fields, hidden in load for social logins.
     */
    private View passbox;
    CustomButton btnRotate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        date_ok = false;
        view = inflater.inflate(R.layout.account_edit, container, false);


        lastname = (EditText) view.findViewById(R.id.account_edit_lastname);
        firstname = (EditText) view.findViewById(R.id.account_edit_firstname);

        passbox = view.findViewById(R.id.account_edit_hide_pass);

        ancient_pass = (EditText) view.findViewById(R.id.account_edit_pass);
        passnew = (EditText) view.findViewById(R.id.account_edit_pass_new);
        passnewconfirm = (EditText) view.findViewById(R.id.account_edit_pass_new_confirm);
        autocity = (MyAutocompleteTextView) view.findViewById(R.id.account_edit_city);
        description = (EditText) view.findViewById(R.id.account_edit_description);
        phone = (EditText) view.findViewById(R.id.account_edit_phone);

        birthday = (EditText) view.findViewById(R.id.account_edit_birthday);
        sex = (Spinner) view.findViewById(R.id.account_edit_gender);

        sex.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            // The spinner reports its first selection itself, when it is first laid out; only
            // the later ones are the user's.
            private boolean laidOut = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (laidOut)
                    sexSelected = true;
                laidOut = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Order matters: position 0 maps to "F" and position 1 to "M" in both load and valid.
        String[] list = {"Féminin", "Masculin"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, list) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a fresh row and loads the main font from assets, so drop-down
                // rows and the closed spinner below share the same font and dark gray text.
                View view = inflater.inflate(R.layout.feedback_spinner_cell, null);
                TextView txt = (TextView) view.findViewById(R.id.suggest_field_text);
                txt.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.main_font)));
                txt.setText(getItem(position));
                txt.setTextColor(getResources().getColor(R.color.onair_gray_dark_text));
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                TextView txt = (TextView) view.findViewById(android.R.id.text1);
                txt.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getResources().getString(R.string.main_font)));
                txt.setTextColor(getResources().getColor(R.color.onair_gray_dark_text));
                txt.setText(getItem(position));
                return view;
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sex.setAdapter(adapter);

        valid = (Button) view.findViewById(R.id.account_edit_valid);
        final PlacesAutoCompleteAdapter autoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1);
        autoCompleteAdapter.cityOnly = true;
        autocity.setAdapter(autoCompleteAdapter);

        // Picking a city suggestion ends editing: focus leaves the field and the soft keyboard is
        // hidden.
        autocity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autocity.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autocity.getWindowToken(), 0);
            }
        });

        // Not focusable, so a tap opens the picker instead of the keyboard and the text only ever
        // comes from the picker or load.
        birthday.setFocusable(false);
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // DatePickerDialog(Context context, DatePickerDialog.OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth)
                // The picker opens on the member's birthday, or today when there is none; only a
                // date set in it replaces the birthday, so a cancel keeps it.
                final Calendar shown = date != null ? date : Calendar.getInstance();

                DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // shown may be the same Calendar object as date, so it is changed
                                // in place; e.g. a stored 24/03/1990 set to 5 June 1991 becomes
                                // 05/06/1991 in both the field and the date valid will send.
                                shown.set(year, monthOfYear, dayOfMonth);
                                date = shown;
                                birthday.setText(parseToHuman.format(date.getTime()));
                                date_ok = true;
                            }
                        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        imageView = (ProfileImageView)view.findViewById(R.id.account_edit_photo);
        // Shows the account's stored photo before any edit; the same view later supplies the bytes
        // that valid uploads.
        ImageLoaderMember.getInstance(getActivity()).DisplayImage(OnAirApplication.getAccount(context).getUser().getPhoto(), imageView, true);

        btnRotate = (CustomButton)view.findViewById(R.id.account_edit_photo_rotate);
        btnRotate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView.doRotate(90);
            }
        });

        // The image view gets the rotate button and this fragment; activity results for it are
        // forwarded from onActivityResult below.
        imageView.setBtnRotate(btnRotate);
        imageView.setFragment(this);


        getNavigationActivity().setHelpMmenuTarget("http://android.help.example/#mon-compte");

        // Runs after every view has been found, since it writes into them and attaches the submit
        // listener.
        load();

        return view;
    }

    /**
     * Copies the stored member into the form, skipping absent values so fields keep their empty
     * layout state.
     */
    private void load() {
        Member member = OnAirApplication.getAccount(context).getUser();

        // The literal string "null" counts as no value, so the field is left empty rather than
        // showing that word.
        if (!"null".equals(member.getLastname()))
            lastname.setText(member.getLastname());
        if (!"null".equals(member.getFirstname()))
            firstname.setText(member.getFirstname());

        // A non-empty Facebook or Twitter token hides the password box, so its fields stay empty
        // and valid keeps the stored password hash.
        if (OnAirApplication.getAccount(context).getFacebookToken() != null && !OnAirApplication.getAccount(context).getFacebookToken().equals("")
                || OnAirApplication.getAccount(context).getTwitter_token() != null && !OnAirApplication.getAccount(context).getTwitter_token().equals("")) {
            passbox.setVisibility(View.GONE);
        }

        // With no stored sex only the prompt is set; "F" selects position 0 and "M" position 1,
        // and any other value keeps the spinner's current selection.
        if (member.getSexe() == null || member.getSexe().equals("null") || member.getSexe().equals("")) {
            sex.setPromptId(R.string.account_edit_sex);

        } else {
            if (member.getSexe().equals("M")) {
                sex.setSelection(1);
            }

            if (member.getSexe().equals("F")) {
                sex.setSelection(0);
            }
        }

        // "0000-00-00", an empty string and "null" all count as no birthday; otherwise the server
        // form is parsed into date and shown in the display form.
        if (member.getBirthday() != null && !member.getBirthday().equals("0000-00-00")) {
            try {
                if (!TextUtils.isEmpty(member.getBirthday()) && !member.getBirthday().equals("null")) {
                    date = Calendar.getInstance();
                    date.setTime(parseToServer.parse(member.getBirthday()));
                    birthday.setText(parseToHuman.format(date.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Unlike the other fields, the description is set without checking for "null".
        description.setText(member.getDescription());


        if (member.getPhone() != null && !member.getPhone().equals("null") && !member.getPhone().equals("")) {
            phone.setText(member.getPhone());
        }

        if (member.getCity() != null && !member.getCity().equals("null") && !member.getCity().equals("")) {
            autocity.setText(member.getCity());
        }

        // The submit listener is attached here, so submitting is only possible once load has run.
        valid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valid();
            }
        });
    }

    /**
     * Validates the password fields, then sends the edited member; nothing local changes until the
     * server answers OK.
     */
    private void valid() {
        // Works on a clone so the account's member stays untouched if validation fails or the
        // request is rejected.
        final Member member = OnAirApplication.getAccount(context).getUser().clone();

        String password_new;

        // All three password fields empty means no password change and the stored MD5 hash is sent
        // again; otherwise the current password must hash to the stored value, both new entries
        // must match and the new one must have at least 4 characters, e.g. "abc" is refused; the
        // first failing check shows a toast and stops.
        if (ancient_pass.getText().toString().equals("") && passnew.getText().toString().equals("") && passnewconfirm.getText().toString().equals("")) {
            password_new = OnAirApplication.getAccount(context).getPasswordMD5();
        } else {
            if (!Utils.md5(ancient_pass.getText().toString()).equals(OnAirApplication.getAccount(context).getPasswordMD5())) {
                Utils.ToastActivity(getActivity(), "Votre mot de passe actuel n'est pas le bon");
                return;
            } else if (!passnew.getText().toString().equals(passnewconfirm.getText().toString())) {
                Utils.ToastActivity(getActivity(), "Les deux mots de passe saisi sont différents");
                return;
            } else if (passnew.getText().toString().length() < 4) {
                Utils.ToastActivity(getActivity(), "Votre mot de passe doit contenir au moins 4 caractères");
                return;
            } else
                password_new = Utils.md5(passnew.getText().toString());
        }

        // The email is not editable here and is taken from the stored account.
        member.setEmail(OnAirApplication.getAccount(context).getUser().getEmail());
        member.setDescription(description.getText().toString());
        member.setLastname(lastname.getText().toString());
        member.setFirstname(firstname.getText().toString());

        member.setPhone(phone.getText().toString());
        member.setCity(autocity.getText().toString());

        // A cleared or never-set date sends a null birthday, removing any stored one.
        if (date != null)
            member.setBirthday(parseToServer.format(date.getTime()));
        else
            member.setBirthday(null);

        // Position -1 means nothing is selected, and then the cloned member's sex is kept.
        if (sexSelected) {
            if (sex.getSelectedItemPosition() != -1) {
                if (sex.getSelectedItemPosition() == 0) {
                    member.setSexe("F");
                } else {
                    member.setSexe("M");
                }
            }
        }



        // Photo bytes are taken from the image view at submit time, so a rotation done before
        // submitting is part of what is sent.
        byte[] img_byte = imageView.getByte(getActivity());

        // The delegate shows progress while the request runs, then handles the reply on receive.
        WebServiceAsyncTask task = new WebServiceAsyncTask(new WebServiceDelegate() {

            @Override
            public void showProgressDialog() {
                Utils.showProgress(getActivity());
            }

            @Override
            public void receive(WebServiceResult result) {
                if (result.isStatusOK()) {
                    // Order matters: the member and hash are updated in memory first, then the
                    // whole account is written to preferences, and only then is the screen closed.
                    OnAirApplication.getAccount(context).setUser(member);
                    // password_new is either the unchanged stored hash or the hash of the new
                    // password, so the stored account always matches what was sent.
                    OnAirApplication.getAccount(context).setPasswordMD5(password_new);
                    OnAirApplication.getAccount(context).writeInPreferences(PreferenceManager.getDefaultSharedPreferences(getActivity()).edit());
                    getNavigationActivity().getSupportFragmentManager().popBackStack();
                } else {
                    // On failure the server's error is shown and the form stays open with the
                    // user's edits for another try.
                    Utils.ToastActivity(getActivity(), result.getErrorMessage(getActivity()));
                }
            }

            @Override
            public void hideProgressDialog() {
                Utils.hideProgress(getActivity());
            }
        }, WebServiceAccount.updateUser(member, password_new, img_byte, getActivity()));
        task.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results of activities started for the photo are passed to the image view, which handles
        // them itself.
        imageView.onActivityResult(requestCode, resultCode, data);
    }
}
