/*
 * Shows a list of thank-you messages fetched by a web service call supplied through setCall.
 * onCreateView starts that call asynchronously, with this fragment as the delegate for progress
 * and results. receive parses the response into a new adapter each time. Each row shows the author
 * in colour with the date, the cleaned-up message text and the member photo, and a tap opens that
 * member's profile.
 */
package com.dramelio.ihm.alert;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.entities.Thanks;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderMember;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.text.SimpleDateFormat;
import java.util.List;

public class ThankListFragment extends CustomFragment implements WebServiceListDelegate
{

    private ListView listView;
    /**
     * The call must be set before onCreateView runs, because it is executed there.
     */
    private WebServiceCall call;


    public void setCall(WebServiceCall call)
    {
        this.call = call;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {

        getNavigationActivity().setSubtitle( "Remerciements" );

        View view = inflater.inflate( R.layout.basic_list, container, false );
        listView = ( ListView ) view.findViewById( R.id.media_listview );
        // The request runs each time the view is created, so returning to this screen fetches the
        // list again.
        new WebServiceAsyncTask( this, call ).execute();

        return view;
    }

    /**
     * The result count is ignored, since the whole list is shown at once.
     */
    @Override
    public void setNumberOfResults( int number )
    {
    }

    @Override
    public void showProgressDialog()
    {
        Utils.showProgress( getActivity() );
    }

    @Override
    public void hideProgressDialog()
    {
        Utils.hideProgress( getActivity() );
    }

    @Override
    public void receive( WebServiceResult result )
    {
        if ( result.isStatusOK() )
        {
            List<Thanks> list = WebServiceAlert.thanksListFromJSON( result.getQuery(), this );

            // A new adapter is built for each response, so it replaces the shown rows instead of
            // adding to them.
            Adapter adapter = new Adapter( getActivity(), R.layout.thank_cell );
            adapter.getData().addAll( list );

            listView.setAdapter( adapter );
        }
        else
        {
            Utils.ToastActivity( getActivity(), result.getErrorMessage( getActivity() ) );
        }
    }


    private class Adapter extends ListAdapter<Thanks>
    {

        public Adapter( Context context, int idlayout )
        {
            super( context, idlayout );
        }


        @Override
        public View getView( final int position, View convertView, ViewGroup parent )
        {
            // Recycled row views are reused, and only inflated when none is given.
            View vi = convertView;
            if ( convertView == null )
                vi = inflater.inflate( idlayout, null );

            TextView title = ( TextView ) vi.findViewById( R.id.think_cell_desc );
            TextView cont = ( TextView ) vi.findViewById( R.id.think_cell_content );

            DownloadImageView thumb_image = ( DownloadImageView ) vi.findViewById( R.id.think_cell_image );

            final Thanks thanks = this.data.get( position );

            // The author's pseudo is shown in orange bold, followed by the date in the pattern
            // "dd/MM/yyyy à HH:mm", such as "05/03/2021 à 14:07".
            title.setText( Html.fromHtml( "<b><font color=\"#F76430\">" + thanks.getMember().getPseudo() + "</b></font> - le " + new SimpleDateFormat( "dd/MM/yyyy \u00e0 HH:mm" ).format( thanks.getThanks_date().getTime() ) ) );

            // Turn escaped "\n" sequences into line breaks, then drop remaining backslashes
            String texte = thanks.getText();
            // replace already swaps every occurrence in a single pass. For example, "a\nb" written
            // with a literal backslash becomes "a", a line separator, then "b".
            while ( texte.indexOf( "\\n" ) > 0 )
            {
                texte = texte.replace( "\\n", System.getProperty( "line.separator" ) );
            }
            // Any backslash left after the line breaks are converted is removed, so "l\'ami"
            // becomes "l'ami".
            while ( texte.indexOf( "\\" ) > 0 )
            {
                texte = texte.replace( "\\", "" );
            }

            cont.setText( texte );

            ImageLoaderMember.getInstance( context ).DisplayImage( thanks.getMember().getPhoto(), thumb_image, true );

            // Tapping a row opens the author's member detail screen on the stack.
            vi.setOnClickListener( new View.OnClickListener()
            {

                @Override
                public void onClick( View v )
                {

                    MemberDetailFragment fragment = new MemberDetailFragment();
                    fragment.setMember( thanks.getMember() );
                    getNavigationActivity().startStackedFragment( fragment );

                }

            } );

            return vi;
        }

    }


}
