/*
 * Full-screen version of the thank-you form. A button posts the typed message about the alert
 * given through setAlert, for the logged-in user, via an asynchronous web service call with a
 * progress indicator. On success, it shows a toast, pops this screen off the back stack and posts
 * a THANK_ADD notification. The keyboard is hidden in either outcome.
 */
package com.dramelio.ihm.alert;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

public class ThankFragment extends CustomFragment implements View.OnClickListener
{

    private Alert alert;
    private EditText edit;


    public void setAlert( Alert alert )
    {
        this.alert = alert;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        // The view is inflated without attaching it, because the fragment manager adds it to
        // container itself.
        View view = inflater.inflate( R.layout.thank, container, false );

        Button but = ( Button ) view.findViewById( R.id.thank_button );
        but.setOnClickListener( this );

        edit = ( EditText ) view.findViewById( R.id.thank_edit );

        return view;
    }

    @Override
    public void onClick( View v )
    {

        // The request is built per tap from the current text. The account is read through the
        // context field, not through getActivity.
        new WebServiceAsyncTask( new WebServiceDelegate()
        {
            @Override
            public void showProgressDialog()
            {
                Utils.showProgress( getActivity() );
            }

            @Override
            public void receive( WebServiceResult result )
            {
                if ( result.isStatusOK() )
                {
                    Utils.ToastActivity( getActivity(), "Remerciement envoy\u00e9" );
                    // popBackStack only queues the pop, so THANK_ADD observers are notified before
                    // this screen is actually removed.
                    getNavigationActivity().getSupportFragmentManager().popBackStack();
                    ObservingService.getInstance().postNotification( "THANK_ADD", null );
                }
                else
                {
                    Utils.ToastActivity( getActivity(), result.getErrorMessage( getActivity() ) );
                }

                // The keyboard is closed whether or not the request succeeded.
                InputMethodManager in = ( InputMethodManager ) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
                in.hideSoftInputFromWindow( edit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

            }

            @Override
            public void hideProgressDialog()
            {
                Utils.hideProgress( getActivity() );
            }

        }, WebServiceAlert.appreciationAlert( alert, OnAirApplication.getAccount( context ).getUser(), edit.getText().toString() ) ).execute();

    }


}
