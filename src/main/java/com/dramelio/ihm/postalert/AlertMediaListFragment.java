/*
 * Shows the Radio, TV or WEB media for one star and opens the next alert step for the tapped
 * media. setCall starts the web request at once, often before any view exists. receive therefore
 * creates the shared ArrayAdapter when needed, and onCreateView reuses it; both methods are
 * synchronized on the fragment. Two toggle buttons switch between the full list and a filtered
 * list by clearing the adapter and sending a new query with the favorites flag set. A search
 * submit pushes a new instance for the typed word, and a footer button leads to a media suggestion
 * screen.
 */
package com.dramelio.ihm.postalert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Media;
import com.dramelio.entities.Star;
import com.dramelio.ihm.CustomTextView;
import com.dramelio.ihm.feedback.MediaSuggestFragment;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceListDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMedia;

import java.util.ArrayList;
import java.util.List;

public class AlertMediaListFragment extends CustomFragment
        implements SearchChangeListener, AdapterView.OnItemClickListener, WebServiceListDelegate {

    private View view;
    /**
     * Category used for the queries and for the button and footer texts. setCall must set it
     * before onCreateView, because switching on a null enum throws NullPointerException.
     */
    private Media.MediaType type;
    private ListView list;
    /**
     * Last parsed reply; it is read only by the append loop in receive.
     */
    private List<Media> listmedia;
    /**
     * Adapter kept across view rebuilds and fed by every successful reply. Replies only append
     * rows; only the two toggle buttons clear it.
     */
    private ArrayAdapter<Media> listnamemedia;
    /**
     * Star the alert is for. Its full name titles the screen, so setStar must run before
     * onCreateView.
     */
    private Star star;
    private WebServiceAsyncTask asynctask;

    private Button mAllMediaButton;
    private Button mFavoriMediaButton;

    public void setStar(Star star) {
        this.star = star;
    }

    /**
     * Records the category and starts the request immediately. The reply comes back later through
     * receive, whether or not the view exists yet.
     */
    public void setCall(WebServiceCall call, Media.MediaType type) {
        this.type = type;
        this.asynctask = new WebServiceAsyncTask(this, call);
        asynctask.execute();
    }

    /**
     * Starts false, which matches the unfiltered call that AlertPlace hands to setCall. Only the
     * two toggle buttons flip it.
     */
    private boolean mIsFavoryList = false;

    @Override
    public synchronized View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_list_view, container, false);
        getNavigationActivity().setTitle(star.getFullname());
        list = (ListView) view.findViewById(R.id.media_listview);
        list.setOnItemClickListener(this);
        // The adapter may already exist, filled by a reply that arrived before view creation or by
        // an earlier view; reusing it keeps those rows.
        if (listnamemedia == null) {
            createAdapter();
        }

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater2.inflate(R.layout.postalert_star_list, null, false);
        Button button = (Button) footerView.findViewById(R.id.postalert_footer_button);

        // Footer button opens the media suggestion screen and titles it with the current category
        // label.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaSuggestFragment fragment = new MediaSuggestFragment();
                getNavigationActivity().setTitle(type.getLibelle());
                getNavigationActivity().startStackedFragment(fragment);
            }
        });
        mAllMediaButton = (Button) view.findViewById(R.id.all_media_button);
        mAllMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when leaving favorites mode, so a repeated tap does not query again.
                // The adapter is emptied first because receive only appends. The unfiltered query
                // (flag false) then refills it, and the two buttons swap their selected and
                // unselected styles.
                if (mIsFavoryList) {
                    listnamemedia.clear();
                    listnamemedia.notifyDataSetChanged();
                    asynctask = new WebServiceAsyncTask(AlertMediaListFragment.this, WebServiceMedia.getMediaByName("", type, OnAirApplication.getAccount(context).getUser().getIdMember(), false));
                    asynctask.execute();
                    mAllMediaButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_selected_button));
                    mAllMediaButton.setTextColor(getResources().getColor(android.R.color.white));
                    mFavoriMediaButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_unselected_button));
                    mFavoriMediaButton.setTextColor(getResources().getColor(R.color.onair_red));
                    mIsFavoryList = false;
                }
            }
        });
        mFavoriMediaButton = (Button) view.findViewById(R.id.favori_media_button);
        mFavoriMediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the all-media handler: entering favorites mode queries with the flag
                // true. If that reply holds no media, receive shows a notice.
                if (!mIsFavoryList) {
                    listnamemedia.clear();
                    listnamemedia.notifyDataSetChanged();
                    asynctask = new WebServiceAsyncTask(AlertMediaListFragment.this, WebServiceMedia.getMediaByName("", type, OnAirApplication.getAccount(context).getUser().getIdMember(), true));
                    asynctask.execute();
                    mFavoriMediaButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_selected_button));
                    mFavoriMediaButton.setTextColor(getResources().getColor(android.R.color.white));
                    mAllMediaButton.setBackground(context.getResources().getDrawable(R.drawable.alantenne_radio_tv_unselected_button));
                    mAllMediaButton.setTextColor(getResources().getColor(R.color.onair_red));
                    mIsFavoryList = true;
                }
            }
        });
        // Both switches cover Radio, TV and WEB; any other value keeps the layout's default texts.
        switch (type) {
            case Radio:
                mAllMediaButton.setText(getResources().getString(R.string.media_list_radio));
                mFavoriMediaButton.setText(getResources().getString(R.string.media_list_radio_favori));
                break;
            case TV:
                mAllMediaButton.setText(getResources().getString(R.string.media_list_tv));
                mFavoriMediaButton.setText(getResources().getString(R.string.media_list_tv_favori));
                break;
            case WEB:
                mAllMediaButton.setText(getResources().getString(R.string.media_list_web));
                mFavoriMediaButton.setText(getResources().getString(R.string.media_list_web_favori));
                break;
        }
        CustomTextView text = (CustomTextView) footerView.findViewById(R.id.postalert_footer_text);
        switch (type) {
            case Radio:
                text.setText(R.string.postalert_suggest_text_radio);
                break;
            case TV:
                text.setText(R.string.postalert_suggest_text_chaine);
                break;
            case WEB:
                text.setText(R.string.postalert_suggest_text_web);
                break;
        }
        // Each new ListView gets the footer before setAdapter, the order that older ListView
        // versions require.
        list.addFooterView(footerView);
        list.setAdapter(listnamemedia);
        // for search
        getNavigationActivity().setSearchlistener(this);
        return view;
    }

    /**
     * Builds an ArrayAdapter over a new empty list, which writes each media's toString into
     * media_name. Each row is then restyled: the font comes from the asset path named by
     * main_font, the text is dark gray, and the shared image loader puts the media logo into
     * media_icon.
     */
    private void createAdapter() {
        listnamemedia = new ArrayAdapter<Media>(getActivity(),
                R.layout.media_list_item,
                R.id.media_name, (List<Media>) new ArrayList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(R.id.media_name);
                text.setTypeface(Typeface.createFromAsset(getContext().getAssets(), AlertMediaListFragment.this.getResources().getString(R.string.main_font)));
                text.setTextColor(getResources().getColor(R.color.onair_gray_dark_text));
                DownloadImageView mediaIcon = (DownloadImageView) view.findViewById(R.id.media_icon);
                BaseImageLoader.getInstance(context).DisplayImage(getItem(position).getLogo(), mediaIcon, false);
                return view;
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onSearchChange(String word) {

    }

    @Override
    public void onSearchSubmit(String word) {
        // The search keeps this screen's category and star but always queries unfiltered, and the
        // new instance starts in all-media mode.
        AlertMediaListFragment alFragment = new AlertMediaListFragment();
        alFragment.setCall(WebServiceMedia.getMediaByName(word, this.type, OnAirApplication.getAccount(context).getUser().getIdMember(), false), this.type);
        alFragment.setStar(this.star);
        getNavigationActivity().startStackedFragment(alFragment);
    }

    @Override
    public void setNumberOfResults(int number) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PostAlertChoose fragment = new PostAlertChoose();
        // The row's own media: the adapter may hold rows of more than the last reply.
        fragment.setParams(star, listnamemedia.getItem(position));
        getNavigationActivity().startStackedFragment(fragment);
    }

    /**
     * Left empty, so list loads show no progress indicator.
     */
    @Override
    public void showProgressDialog() {

    }

    @Override
    public void hideProgressDialog() {

    }

    @Override
    public synchronized void receive(WebServiceResult result) {
        // On a failed reply, a toast appears and the method returns before the loop, leaving the
        // adapter untouched.
        if (result.isStatusOK()) {
            listmedia = WebServiceMedia.mediaListFromJSON(result.getQuery(), this);

            // An empty favorites reply shows a notice whose single button only dismisses it. The
            // empty list still reaches the loop below, which then adds nothing.
            if (mIsFavoryList && listmedia.size() == 0) {
                new AlertDialog.Builder(getNavigationActivity())
                        .setTitle("Attention")
                        .setMessage("Cette présentation affiche la liste des radios pour lesquelles vous avez déjà posté une alerte. Vous n’avez pas encore posté d’alerte sur une radio.")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }

        } else {
            Utils.ToastActivity(getNavigationActivity(), result.getErrorMessage(getNavigationActivity()));
            return;
        }
        // Rows are appended after any existing ones. The adapter is created here if the reply came
        // before onCreateView, and notify runs only once a ListView exists to redraw.
        for (Media med : listmedia) {
            if (listnamemedia == null) {
                createAdapter();
            }
            listnamemedia.add(med);
            if (list != null) {
                listnamemedia.notifyDataSetChanged();
            }
        }
    }
}
