/*
 * Lists the programs of one media and starts an alert from the chosen program. BasicListFragment
 * supplies the list: it parses each response with getfromJson and adds one row per program through
 * insertionAsset. A tap builds an Alert from the star, the media, the current user and the chosen
 * program, then opens DateListFragment with that program's days. A search opens a new list of the
 * same kind, filtered by name within this media. The footer button opens a program suggestion
 * screen for the media.
 */
package com.dramelio.ihm.postalert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.ihm.feedback.ProgramSuggestFragment;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.entities.WebServiceMedia;

import java.util.List;

/**
 * Fragment de la liste des émissions d'un média
 */
public class ProgramListFragment extends BasicListFragment<Program> {

    private Media media;

    public Media getMedia() {
        return this.media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The footer button exists once the base class has built the view, so it is wired after
        // the call to super.
        this.buttonFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgramSuggestFragment f = new ProgramSuggestFragment();
                f.setMedia(media);
                getNavigationActivity().startStackedFragment(f);
            }
        });
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Alert alert = new Alert();
        alert.setStar(this.getStar());
        alert.setMedia(media);
        // The alert carries the signed-in account's user, taken from the application with this
        // fragment's context.
        alert.setUser(OnAirApplication.getAccount(context).getUser());
        alert.setProgram(this.listassets.get(position));

        DateListFragment fragment = new DateListFragment();
        Bundle bundle = new Bundle();
        // The program's days travel under "extra_days" in the arguments, while the alert itself is
        // passed through setAlert.
        bundle.putString("extra_days", this.listassets.get(position).getDays());
        fragment.setArguments(bundle);

        fragment.setAlert(alert);

        getNavigationActivity().startStackedFragment(fragment);
    }

    @Override
    public void onSearchSubmit(String name) {
        ProgramListFragment v = new ProgramListFragment();
        // The search result is a fresh fragment whose call filters programs by name within this
        // media's numeric id. Star and media are copied so a tap there builds the same kind of
        // alert.
        v.setCall(WebServiceMedia.getProgramByNameWithIdMedia(Integer.parseInt(this.media.getIdMedia()), name));
        v.setStar(this.getStar());
        v.setMedia(this.getMedia());
        this.getNavigationActivity().startStackedFragment(v);
    }

    @Override
    protected void insertionAsset(Program asset, ArrayAdapter<String> adapter) {
        // substring(2) drops the alpha byte from the ARGB hex string. For an opaque 0xFF333333,
        // toHexString gives "ff333333" and this yields "#333333", usable in a font tag.
        String hname = "#"+Integer.toHexString(this.getResources().getColor(R.color.onair_gray_dark_text)).substring(2);
        String hinfo = "#"+Integer.toHexString(this.getResources().getColor(R.color.onair_gray_medium)).substring(2);
        // Each row is HTML: the program name in the dark color, then on a second line its start
        // time and host in the medium gray.
        adapter.add("<font color=\""+hname+"\">"+asset.getName()+"</font><br>"+"<font color=\""+hinfo+"\">"+asset.getStartTime()+" - "+asset.getHost()+"</font>");
    }

    @Override
    protected List<Program> getfromJson(MyJSONObject jobject) {
        return WebServiceMedia.programListFromJSON(jobject, this);
    }
}
