/*
 * Lists the alerts tied to one program and opens an alert's detail on tap. The program-taking
 * constructor builds the list's web service call and saves the program as text in the arguments. A
 * recreated instance rebuilds both from those arguments in onCreateView. onCreateView then hands
 * the call to the list and sets the program name as the title.
 */
package com.dramelio.ihm.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.json.JSONException;

import com.dramelio.entities.Alert;
import com.dramelio.entities.Program;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomListFragment;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.entities.WebServiceAlert;

public class AlertsInvitesListFragment extends CustomListFragment<Alert> implements  AdapterView.OnItemClickListener  {
	
	/**
	 * Set through setList; it must be set when super.onCreateView returns, since it is used right
	 * after.
	 */
	private AlertsInvitesListView mList;
    private Program mProgram;
	
	/**
	 * Used by the system to re-create the screen (rotation); the program then comes back from the
	 * arguments in onCreateView.
	 */
	public AlertsInvitesListFragment() {
		super();
		idLayout = R.layout.alerts_invites_list;
		idList = R.id.alerts_invites_listview;
	}

	/**
	 * The program is kept directly and also saved in the arguments, so a re-created instance can
	 * rebuild it.
	 */
	public AlertsInvitesListFragment(Program program) {
		this();
        mProgram = program;
        webServiceCall = WebServiceAlert.getAlertForProgram(program);
        Bundle args = new Bundle();
        args.putString(ProgramDetailFragment.EXTRA_PROGRAM, program.getStringForExtra());
        setArguments(args);
		}

	@Override
	public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mProgram is null only after re-creation. A JSONException prints its trace and leaves it
		// null.
		if (mProgram == null) {
			try {
				mProgram = new Program(new MyJSONObject(getArguments().getString(ProgramDetailFragment.EXTRA_PROGRAM)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			webServiceCall = WebServiceAlert.getAlertForProgram(mProgram);
		}
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		mList.setWebServiceCall(webServiceCall);
		mList.setOnItemClickListener(this);
		getNavigationActivity().setTitle(mProgram.getName());
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
		AlertDetailFragment fragment = new AlertDetailFragment();
		// The tapped position indexes the adapter's data directly.
		fragment.setAlert(mList.getAdapter().getData().get(position));
		getNavigationActivity().startStackedFragment(fragment);
	}

	@Override
	protected LoadingListView<Alert> getList() {
		return mList;
	}

	@Override
	protected void setList(LoadingListView<Alert> list) {
		mList = (AlertsInvitesListView) list;		
	}

}
