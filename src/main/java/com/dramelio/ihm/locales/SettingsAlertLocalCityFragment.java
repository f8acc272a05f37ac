/*
 * Lets the user choose a city through place autocomplete and saves it to their account. The field
 * is first pre-filled from the stored place id using a place-details request. Validation maps the
 * typed text to a place id from the adapter, fetches that place's coordinates, and then sends the
 * city name, id, latitude and longitude to the server. On success the place id goes to
 * `DataHolder`, the city name to the account user, and the fragment is dismissed.
 */
package com.dramelio.ihm.locales;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.ihm.CustomButton;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsAlertLocalCityFragment extends CustomFragment {

    public static final String ABO_ALERTE_LOCAL = "ABO_ALERTE_LOCAL";


    private CustomButton validate;
    private MyAutocompleteTextView autoCity;
    private PlacesAutoCompleteAdapter autoCompleteAdapter;
    /**
     * Last accepted city text; it is restored into the field when an editor action arrives without
     * a key event.
     */
    private String startCity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getNavigationActivity().setSubtitle("Mes Alertes Presse");


        View v = inflater.inflate(R.layout.settings_alert_local_city,null);

        validate = (CustomButton) v.findViewById(R.id.validate);

        autoCity = (MyAutocompleteTextView) v.findViewById(R.id.autocomplete_city);
        autoCompleteAdapter = new PlacesAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1);
        // Turns on the adapter's city-only mode before it is attached to the field.
        autoCompleteAdapter.cityOnly = true;
        autoCity.setAdapter(autoCompleteAdapter);

        // Picking a suggestion only drops focus and hides the keyboard; saving waits for the
        // validate button.
        autoCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                autoCity.clearFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(autoCity.getWindowToken(), 0);
            }
        });

        autoCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // With a key event, its action is compared with `IME_ACTION_DONE`; on a match the
                // keyboard is hidden and the text is remembered. With no key event, the field
                // reverts to `startCity` and a toast is shown. Returning false leaves the default
                // editor handling in place.
                if (event != null) {
                    if (event.getAction() == EditorInfo.IME_ACTION_DONE) {
                        autoCity.clearFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(autoCity.getWindowToken(), 0);
                        startCity = autoCity.getText().toString();
                    }
                } else {
                    autoCity.clearFocus();
                    autoCity.setText(startCity);
                    Toast.makeText(getActivity(), "Ville inexistante", Toast.LENGTH_SHORT).show();

                }


                return false;
            }
        });

        // Pre-fill: when a place id is already stored, its formatted address becomes both the
        // field text and `startCity`; a failed or empty response leaves the field as it is.
        final String gpid = DataHolder.getInstance().GPID_city;
        if (StringUtils.isNotNull(gpid)) {

            com.dramelio.utils.autocomplete.RetroFitGoogle.getService()
                    .getPlaceDetails(gpid).enqueue(new Callback<PlaceDetails>() {
                @Override
                public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response) {

                    if (response.body() != null && response.body().result != null) {
                        startCity = response.body().result.formatted_address;
                        autoCity.setText(startCity);
                    }

                }

                @Override
                public void onFailure(Call<PlaceDetails> call, Throwable t) { }
            });
        }

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCity();
            }
        });


        return v;
    }

    /**
     * The typed text must match a suggestion the adapter knows, or `getPlaceId` yields nothing and
     * only the "Ville incorrecte" toast appears. The details request is needed for the coordinates
     * sent with the city.
     */
    private void sendCity(){
        final String placeId = autoCompleteAdapter.getPlaceId(autoCity.getText().toString());
        if (StringUtils.isNotNull(placeId)) {
            com.dramelio.utils.autocomplete.RetroFitGoogle.getService()
                    .getPlaceDetails(placeId).enqueue(new Callback<PlaceDetails>() {
                @Override
                public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response) {

                    // An empty body or missing result ends the flow silently, as does `onFailure`.
                    if (response.body() != null && response.body().result != null){

                        new WebServiceAsyncTask(new WebServiceDelegate() {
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
                                    // The place id is looked up again from the current text when
                                    // the server answers, so edits made during the request change
                                    // what is stored.
                                    DataHolder.getInstance().GPID_city = autoCompleteAdapter.getPlaceId(autoCity.getText().toString());
                                    OnAirApplication.getAccount(getActivity()).getUser().setCity(autoCity.getText().toString());
                                    // Dismissed only on a successful status; on failure the screen
                                    // stays open with no message.
                                    dismiss();
                                }
                            }
                        },WebServiceMembers.setCity(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),autoCity.getText().toString(),placeId,response.body().result.geometry.location.lat	,response.body().result.geometry.location.lng)).execute();

                    }



                }

                @Override
                public void onFailure(Call<PlaceDetails> call, Throwable t) { }
            });
        } else {
            Toast.makeText(getActivity(), "Ville incorrecte", Toast.LENGTH_SHORT).show();
        }



    }

}
