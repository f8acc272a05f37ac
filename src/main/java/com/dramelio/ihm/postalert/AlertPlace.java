/*
 * Entry screen for posting an alert about one star. It rebuilds the star from a JSON string in the
 * fragment arguments, then lets the user pick where the alert applies. The TV, radio and web
 * buttons each push an AlertMediaListFragment that is already loading the unfiltered media list
 * for that category, and the local button pushes PostAlertLocale. At the end of onCreateView it
 * requests the star's last alert. receive then fills in the red label and its text, and tapping
 * the label opens the matching alert screen.
 */
package com.dramelio.ihm.postalert;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.Star;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceMedia;

public class AlertPlace extends CustomFragment implements WebServiceDelegate {

    private View view;
    /**
     * Parsed in onCreateView and handed to every screen pushed from here.
     */
    private Star star;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The star JSON must be under extra_star, the key AlertStarListFragment writes. A missing
        // bundle throws here, and like any parse exception it lands in the catch, which closes the
        // whole activity.
        Bundle	extras = getArguments();
        MyJSONObject json;
        try {
            String extra =  extras.getString("extra_star");
            json = new MyJSONObject(extra);
        } catch (Exception e) {
            Utils.ToastActivity(getActivity(), "La star n'est pas disponible");
            getActivity().finish();
            return null;		// a toast to tell the user that the star isn't available
        }
        star = new Star(json);
        view = inflater.inflate(R.layout.alert_place,
                container, false);
        // Points the help menu at the alerts section of the help pages.
        getNavigationActivity().setHelpMmenuTarget("http://android.help.example/#les-alertes");
        ((Button)view.findViewById(R.id.alert_place_buttontv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertMediaListFragment aFragment = new AlertMediaListFragment();
                // An empty name with favorites false requests the full TV list for the current
                // member. setCall starts that request before the pushed fragment builds its view;
                // the radio and web buttons do the same for their categories.
                aFragment.setCall(WebServiceMedia.getMediaByName("", Media.MediaType.TV, OnAirApplication.getAccount(context).getUser().getIdMember(), false), Media.MediaType.TV);
                aFragment.setStar(star);
                // The subtitle is set here because AlertMediaListFragment only sets the title.
                getNavigationActivity().setSubtitle(Media.MediaType.TV.getLibelle());
                getNavigationActivity().startStackedFragment(aFragment);
            }
        });
        ((Button)view.findViewById(R.id.alert_place_buttonradio)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertMediaListFragment aFragment = new AlertMediaListFragment();
                aFragment.setCall(WebServiceMedia.getMediaByName("", Media.MediaType.Radio, OnAirApplication.getAccount(context).getUser().getIdMember(), false), Media.MediaType.Radio);
                aFragment.setStar(star);
                getNavigationActivity().setSubtitle(Media.MediaType.Radio.getLibelle());
                getNavigationActivity().startStackedFragment(aFragment);

            }
        });
        ((Button)view.findViewById(R.id.alert_place_buttonweb)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertMediaListFragment aFragment = new AlertMediaListFragment();
                aFragment.setCall(WebServiceMedia.getMediaByName("",Media.MediaType.WEB, OnAirApplication.getAccount(context).getUser().getIdMember(), false), Media.MediaType.WEB);
                aFragment.setStar(star);
                getNavigationActivity().setSubtitle(Media.MediaType.WEB.getLibelle());
                getNavigationActivity().startStackedFragment(aFragment);
            }
        });
        ((Button)view.findViewById(R.id.alert_place_button_local)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostAlertLocale aFragment = new PostAlertLocale();
                aFragment.setStar(star);
                getNavigationActivity().startStackedFragment(aFragment);
            }
        });

        // Star id must be a decimal integer string, or parseInt throws NumberFormatException. The
        // request starts after inflation because receive writes into view.
        new WebServiceAsyncTask(this, WebServiceAlert.getLastAlert(Integer.parseInt(star.getIdStar()))).execute();
        getNavigationActivity().setTitle(star.getFullname());
        getNavigationActivity().setSubtitle("Lieu");
        return view;
    }

    @Override
    public void showProgressDialog() {
        // The progress overlay covers the last-alert request.
        Utils.showProgress(getActivity());
    }

    @Override
    public void hideProgressDialog() {
        Utils.hideProgress(getActivity());
    }

    @Override
    public void receive(WebServiceResult result) {
        if (result.isStatusOK()) {
            // A reply without an alert object hides the red label instead.
            if (result.getQuery().getJSONObject("alert") != null) {
                // The alert is built from the whole reply object, not only from its alert member.
                final Alert alert = Alert.fromJsonObject(result.getQuery());
                TextView textred = (TextView) view.findViewById(R.id.post_alert_last);
                TextView text = (TextView) view.findViewById(R.id.post_alert_last_text);
                textred.setTextColor(getResources().getColor(R.color.onair_red));
                textred.setVisibility(View.VISIBLE);
                textred.setTypeface(textred.getTypeface(), Typeface.BOLD);
                // Local alerts show the text_alert_title field of the reply's alert object; other
                // types build their text with buildText(false).
                if (alert.getType() == Alert.TYPE_LOCAL) {
                    alert.setText(result.getQuery().optJSONObject("alert").optString("text_alert_title"));
                } else {
                    alert.buildText(false);
                }
                text.setText(alert.getText());
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                // Only the red label gets this click handler. Local alerts open by id. Other
                // alerts open by call type: newspaper goes to the press screen, media goes to the
                // detail screen, and any other call type does nothing.
                View.OnClickListener alertDetail = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (alert.getType() == Alert.TYPE_LOCAL) {
                            AlertLocaleFragment fragment = new AlertLocaleFragment();
                            fragment.setId_alert(alert.getId_alert());
                            getNavigationActivity().startStackedFragment(fragment);
                        } else {
                            if (alert.getCallType().equals("newspaper")) {
                                AlertPresseFragment fragment = new AlertPresseFragment();
                                fragment.setAlert(alert);
                                getNavigationActivity().startStackedFragment(fragment);
                            } else if (alert.getCallType().equals("media")) {
                                AlertDetailFragment fragment = new AlertDetailFragment();
                                fragment.setAlert(alert);
                                getNavigationActivity().startStackedFragment(fragment);
                            }
                        }
                    }
                };
                textred.setOnClickListener(alertDetail);
            } else {
                TextView textred = (TextView) view.findViewById(R.id.post_alert_last);
                textred.setVisibility(View.GONE);
            }
        } else {
            // A failure only shows a toast; the labels keep their layout state.
            Utils.ToastActivity(getActivity(), result.getErrorMessage(getNavigationActivity()));
        }

    }
}
