/*
 * Dialog where the member sets a home city through a place-autocomplete field and saves it to the
 * member account. When DataHolder holds a place id, onCreateDialog resolves it through the Places
 * service to prefill the field and remembers that name in startCity, which the editor listener
 * falls back to. OK runs sendCity: it turns the text into a place id, fetches coordinates, then
 * sends name, id and coordinates to the member web service. Only a successful save updates
 * DataHolder and the cached user and closes the dialog.
 */
package com.dramelio.ihm.locales;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.ihm.CustomButton;
import com.dramelio.dramelio.R;
import com.dramelio.utils.StringUtils;
import com.dramelio.utils.Utils;
import com.dramelio.utils.autocomplete.PlaceDetails;
import com.dramelio.utils.autocomplete.PlacesAutoCompleteAdapter;
import com.dramelio.utils.autocomplete.RetroFitGoogle;
import com.dramelio.utils.custom.MyAutocompleteTextView;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsLocalesDialog extends DialogFragment {


    public static final String TAG = "SettingsLocalesDialog";
    private DiscreteSeekBar slider;
    private CustomButton ok;
    private MyAutocompleteTextView autoCity;
    private PlacesAutoCompleteAdapter autoCompleteAdapter;
    private String startCity;
    /**
     * Read only in onCreateDialog, so it must be set before the dialog is built. When true, the
     * dialog hides the settings_text view and relabels the later button as cancel.
     */
    public boolean settings = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.dialog_settings_locales, null);

        autoCity = (MyAutocompleteTextView) view.findViewById(R.id.autocomplete_city);
        autoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1);
        autoCompleteAdapter.cityOnly = true;

        autoCity.setAdapter(autoCompleteAdapter);
        // Picking a suggestion only closes the keyboard. The chosen text is read when OK is
        // pressed, and startCity is not updated here.
        autoCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                autoCity.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoCity.getWindowToken(), 0);
            }
        });

        autoCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action comes with a null event. Any other action without an
                // event drops the typed text and puts the field back to startCity.
                if (event != null || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Hide the keyboard and keep the typed city
                    if ( (actionId == EditorInfo.IME_ACTION_DONE)) {
                        autoCity.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(autoCity.getWindowToken(), 0);
                        startCity = autoCity.getText().toString();
                    }
                }
                else {
                    autoCity.clearFocus();
                    autoCity.setText(startCity);
                    Toast.makeText(getActivity(), "Ville inexistante", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // Prefill step. A failed call or an empty body leaves the field blank and startCity null,
        // which is what the editor listener then restores.
        String gpid = DataHolder.getInstance().GPID_city;
        if(StringUtils.isNotNull(gpid)){

            RetroFitGoogle.getService().getPlaceDetails(gpid).enqueue(new Callback<PlaceDetails>() {
                @Override
                public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response) {
                    if(response.body() != null && response.body().result != null){
                        // The short name of the first address component, not a full address,
                        // becomes both the shown text and the fallback value.
                        startCity = response.body().result.address_components[0].short_name;
                        autoCity.setText(startCity);
                    }
                }
                @Override
                public void onFailure( Call<PlaceDetails> call, Throwable t) {}
            });

        }


        slider = (DiscreteSeekBar) view.findViewById(R.id.slider);

        CustomButton later = (CustomButton) view.findViewById(R.id.later);
        // Closes the dialog without saving anything.
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ok = (CustomButton) view.findViewById(R.id.but_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              sendCity();
            }
        });

        TextView tv_settings = (TextView) view.findViewById(R.id.settings_text);

        if(settings){
            tv_settings.setVisibility(View.GONE);
            later.setText(R.string.cancel);
        }

        builder.setView(view);


        return builder.create();
    }



    /**
     * Saving takes two async steps: Places details for the coordinates, then the member web
     * service. If the details call fails or returns no result, nothing happens. The user gets
     * feedback only when the place id lookup fails.
     */
    private void sendCity()
    {
        // The adapter maps the current field text to a place id. When StringUtils.isNotNull
        // rejects that id, nothing is sent and a toast is shown instead.
        final String placeId = autoCompleteAdapter.getPlaceId(autoCity.getText().toString());

        if (StringUtils.isNotNull(placeId)){

            RetroFitGoogle.getService().getPlaceDetails(placeId).enqueue(new Callback<PlaceDetails>() {
                @Override
                public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response) {
                    if(response.body() != null && response.body().result != null){

                        // The progress indicator covers only this member web-service call, not the
                        // Places lookup before it.
                        new WebServiceAsyncTask(new WebServiceDelegate(){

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

                                if(result.isStatusOK()){

                                    // The place id is looked up again from the field's current
                                    // text instead of reusing placeId, which was captured when OK
                                    // was pressed.
                                    DataHolder.getInstance().GPID_city = autoCompleteAdapter.getPlaceId(autoCity.getText().toString());
                                    OnAirApplication.getAccount(getActivity()).getUser().setCity(autoCity.getText().toString());
                                    // The dialog closes only on a successful status. On failure it
                                    // stays open with the text as typed, so the user can press OK
                                    // again.
                                    dismiss();
                                }

                            }
                        }, WebServiceMembers.setCity(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),
                                autoCity.getText().toString(), placeId,
                                response.body().result.geometry.location.lat,
                                response.body().result.geometry.location.lng)).execute();
                    }
                }
                @Override
                public void onFailure( Call<PlaceDetails> call, Throwable t) {}
            });
        }
        else  Toast.makeText(getActivity(), "Ville incorrecte", Toast.LENGTH_SHORT).show();
    }
}
