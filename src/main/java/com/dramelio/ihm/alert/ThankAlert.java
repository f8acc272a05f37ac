/*
 * Shows a dialog with a text field and a button that sends a thank-you message for an alert. The
 * tap builds the request from the alert set through setAlert, the logged-in user and the current
 * text, then runs it asynchronously with a progress indicator. On success, it shows a toast, posts
 * a THANK_ADD notification and dismisses the dialog. The keyboard is hidden whatever the outcome.
 */
package com.dramelio.ihm.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

public class ThankAlert extends DialogFragment implements View.OnClickListener
{

    public static final String TAG = "ThankAlert";
    private Alert alert;
    private EditText edit;


    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {

        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

        LayoutInflater inflater = ( LayoutInflater ) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // The view is inflated without a parent because the dialog supplies its own container.
        // edit is kept so onClick can read its text.
        View view = inflater.inflate( R.layout.thank, null );
        builder.setView( view );

        Button but = ( Button ) view.findViewById( R.id.thank_button );
        but.setOnClickListener( this );

        edit = ( EditText ) view.findViewById( R.id.thank_edit );

        return builder.create();
    }

    @Override
    public void onClick( View v )
    {

        // The request is built at tap time, so it carries whatever text the field holds then.
        // alert must have been set through setAlert beforehand.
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
                    // Observers of THANK_ADD are notified before the dialog is dismissed, with no
                    // payload.
                    ObservingService.getInstance().postNotification( "THANK_ADD", null );
                    ThankAlert.this.dismiss();
                }
                else
                {
                    Utils.ToastActivity( getActivity(), result.getErrorMessage( getActivity() ) );
                }

                // The keyboard is closed on both success and failure, using the edit field's
                // window token.
                InputMethodManager in = ( InputMethodManager ) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
                in.hideSoftInputFromWindow( edit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

            }

            @Override
            public void hideProgressDialog()
            {
                Utils.hideProgress( getActivity() );
            }

        }, WebServiceAlert.appreciationAlert( alert, OnAirApplication.getAccount( getActivity() ).getUser(), edit.getText().toString() ) ).execute();

    }


    public void setAlert( Alert alert )
    {
        this.alert = alert;
    }

}
