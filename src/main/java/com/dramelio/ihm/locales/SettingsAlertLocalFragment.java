/*
 * Lets the member pick one of five default perimeters for local alerts and keeps that choice on
 * the server. onCreateView wires five rows to indexes 0 to 4 and starts getCheck, which fetches
 * the stored value and then marks the matching row through setChecked. setChecked is the one place
 * that updates the check marks and the shared selected field, and every call ends in sendArea,
 * which posts selected+1. The server holds 1-based values while the screen uses 0-based indexes,
 * and a value just loaded is sent back once.
 */
package com.dramelio.ihm.locales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;

public class SettingsAlertLocalFragment extends CustomFragment{

	public static final String ABO_ALERTE_LOCAL = "ABO_ALERTE_LOCAL";

    private boolean isChecked;
    private ImageView iv_check;
    private ImageView iv_check2;
    private ImageView iv_check3;
    private ImageView iv_check4;
    private ImageView iv_check5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getNavigationActivity().setSubtitle("P\u00e9rim\u00e8tre par d\u00e9faut");
		View v = inflater.inflate(R.layout.settings_alert_local, null);


		LinearLayout tv_abo1 = (LinearLayout) v.findViewById(R.id.local1);
		LinearLayout tv_abo2 = (LinearLayout) v.findViewById(R.id.local2);
		LinearLayout tv_abo3 = (LinearLayout) v.findViewById(R.id.local3);
		LinearLayout tv_abo4 = (LinearLayout) v.findViewById(R.id.local4);
        LinearLayout tv_abo5 = (LinearLayout) v.findViewById(R.id.local5);
		
		// The check images must be assigned before getCheck runs, because its answer calls
		// setChecked, which dereferences all five.
		iv_check = (ImageView) v.findViewById(R.id.check1);
		iv_check2 = (ImageView) v.findViewById(R.id.check2);
        iv_check3 = (ImageView) v.findViewById(R.id.check3);
        iv_check4 = (ImageView) v.findViewById(R.id.check4);
        iv_check5 = (ImageView) v.findViewById(R.id.check5);

		 // This only starts the request. A tap made before the answer arrives is saved, then
		 // replaced by the loaded value.
		 getCheck();
		
		// Each row maps to a 0-based index. A tap moves the check mark and saves the choice at
		// once, with no confirm step.
		tv_abo1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setChecked(0);
			}
		});
		tv_abo2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setChecked(1);
			}
		});
		tv_abo3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setChecked(2);
			}
		});
		tv_abo4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				setChecked(3);
			}
		});
        tv_abo5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                setChecked(4);
            }
        });
		
		return v;
	}
	
	/**
	 * Holds the 0-based index of the checked row and starts at 0. sendArea reads this field, so it
	 * must be set before each send.
	 */
	int selected = 0;

	private void getCheck()
	{
        new WebServiceAsyncTask(new WebServiceDelegate(){

            @Override
            public void showProgressDialog() {}

            @Override
            public void hideProgressDialog() {}

            @Override
            public void receive(WebServiceResult result) {
                // The server value is 1-based, so "3" becomes index 2. An error, or a missing or
                // non-numeric field, leaves every row unchecked.
                if (!result.isStatusOK() || result.getQuery().optInt("perimeter_local_alerts") < 1)
                    return;
                selected = result.getQuery().optInt("perimeter_local_alerts")-1;
                // Going through setChecked also posts the value back via sendArea. For example, a
                // stored 3 is shown as index 2 and sent again as 3.
                setChecked(selected);
            }
        }, WebServiceMembers.getDefaultOptionsParameters(
                OnAirApplication.getAccount(getActivity()).getUser().getIdMember())).execute();
	}
	
    /**
     * Shows one check image and hides the rest. INVISIBLE rather than GONE keeps each row's space,
     * so the list does not shift. A position outside 0 to 4 matches no case and leaves the marks
     * unchanged, but it is still stored and sent.
     */
    private void setChecked(int position){

        switch ( position ) {
            case 0:
                iv_check.setVisibility(View.VISIBLE);
                iv_check2.setVisibility(View.INVISIBLE);
                iv_check3.setVisibility(View.INVISIBLE);
                iv_check4.setVisibility(View.INVISIBLE);
                iv_check5.setVisibility(View.INVISIBLE);
                break;

            case 1:
                iv_check.setVisibility(View.INVISIBLE);
                iv_check2.setVisibility(View.VISIBLE);
                iv_check3.setVisibility(View.INVISIBLE);
                iv_check4.setVisibility(View.INVISIBLE);
                iv_check5.setVisibility(View.INVISIBLE);
                break;

            case 2:
                iv_check.setVisibility(View.INVISIBLE);
                iv_check2.setVisibility(View.INVISIBLE);
                iv_check3.setVisibility(View.VISIBLE);
                iv_check4.setVisibility(View.INVISIBLE);
                iv_check5.setVisibility(View.INVISIBLE);
                break;

            case 3:
                iv_check.setVisibility(View.INVISIBLE);
                iv_check2.setVisibility(View.INVISIBLE);
                iv_check3.setVisibility(View.INVISIBLE);
                iv_check4.setVisibility(View.VISIBLE);
                iv_check5.setVisibility(View.INVISIBLE);
                break;

            case 4:
                iv_check.setVisibility(View.INVISIBLE);
                iv_check2.setVisibility(View.INVISIBLE);
                iv_check3.setVisibility(View.INVISIBLE);
                iv_check4.setVisibility(View.INVISIBLE);
                iv_check5.setVisibility(View.VISIBLE);
                break;
        }

        // Stored after the marks change and before sendArea, which reads this field instead of
        // taking a parameter.
        selected = position;
        sendArea();
    }
	
	/**
	 * Posts the choice as selected+1, so index 4 is sent as 5, matching getCheck's 1-based
	 * reading. The result is ignored, so the screen keeps its mark whether or not the server
	 * accepted it.
	 */
	private void sendArea()
	{
        new WebServiceAsyncTask(new WebServiceDelegate(){

            @Override
            public void showProgressDialog() {}

            @Override
            public void hideProgressDialog() {}

            @Override
            public void receive(WebServiceResult result) {}
        }, WebServiceMembers.setDefaultOptionsLocales(
                OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), selected+1)).execute();

	}
	
}
