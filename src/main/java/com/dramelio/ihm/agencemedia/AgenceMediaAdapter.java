/*
 * Builds one list row per alert. It reuses or inflates the cell, then fills in the alert text and
 * start time, shows the hashtag, replay, teaser and verbatim icons, and starts loading the star
 * photo and the media logo. A click on a row fetches the full alert from the web service, and on
 * reply pushes an AlertDetailFragment onto the NavigationActivity given through
 * setNavigationActivity. The type given to setType decides whether the day is shown before the
 * time. getSpannableText builds a styled, clickable sentence for a news item, in which the member
 * pseudo is bold orange and opens that member's detail.
 */
package com.dramelio.ihm.agencemedia;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Actu;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Member;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

/**
 * Adapter gérant l'affichage des alertes de l'agenda médiatique dans une liste
 */

public class AgenceMediaAdapter extends ListAdapter<Alert> {
    /**
     * Used when a row's alert reply arrives and when a pseudo span is tapped, so it must be set
     * before either can happen.
     */
    private NavigationActivity navigationActivity;
    /**
     * Resolved once in the constructor from the colour resource, and used as the colour of the
     * pseudo span.
     */
    int orange;
    /**
     * Both typefaces are loaded once in the constructor from asset paths held in string resources,
     * and reused by every span built in getSpannableText.
     */
    Typeface defaultTypeFace;
    Typeface boldTypeFace;
    /**
     * Holds the fragment's cursor index (0 until setType is called). Only WEEK changes how a row
     * is drawn.
     */
    private int type;

    /**
     * Passes agenda_media_cell to ListAdapter as the layout that every row inflates.
     */
    public AgenceMediaAdapter(Context context) {
        super(context, R.layout.agenda_media_cell);

        orange = context.getResources().getColor(R.color.onair_orange);
        defaultTypeFace = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.main_font));
        boldTypeFace = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.main_font_bold));
    }

    /*
     * Rempli le layout avec les infos d'une alerte
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        // A recycled view still shows the alert it held before, so every field below is set again
        // on each bind and not only when the row is inflated.
        if (convertView == null) {
            vi = this.inflater.inflate(this.idlayout, null);
        }

        TextView names = (TextView) vi.findViewById(R.id.star);
        TextView hour = (TextView) vi.findViewById(R.id.program_hour);
        DownloadImageView thumb_star = (DownloadImageView) vi.findViewById(R.id.list_image);
        DownloadImageView thumb_media = (DownloadImageView) vi.findViewById(R.id.logo_media);

        // The listener below captures this alert and is replaced on each bind, so a recycled row
        // opens the alert it now shows.
        Alert alert = data.get(position);
        // Click pour afficher le détail d'une alerte
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is keyed by the alert id and the current member id. The empty
                // progress callbacks mean no dialog appears while the full alert loads.
                WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {

                    @Override
                    public void showProgressDialog() {
                    }

                    @Override
                    public void hideProgressDialog() {
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        AlertDetailFragment alertFragment = new AlertDetailFragment();
                        // The detail screen is built from the reply's "alert" JSON object, not
                        // from the Alert the row was drawn from.
                        Alert alert_complete = new Alert(result.getQuery().getJSONObject("alert"));
                        alertFragment.setAlert(alert_complete);
                        navigationActivity.startStackedAddFragment(alertFragment);
                    }
                },WebServiceAlert.getAlertWithId(String.valueOf(alert.getId_alert()), OnAirApplication.getAccount(context).getUser().getIdMember()));
                asyncTask.execute();
            }
        });

        names.setText(alert.getText());
        hour.setText("");
        // For WEEK the cell shows two lines, the alert's day string and then the program start
        // time. For TODAY, YESTERDAY and TOMORROW it shows only the start time.
        if (this.type == AgenceMediaFragment.WEEK) {
            hour.setText(alert.getDayString() + "\n" + alert.getProgram().getStartTime());
        } else {
            hour.setText(alert.getProgram().getStartTime());
        }

        ImageView hashtag = (ImageView) vi.findViewById(R.id.hashtag);
        ImageView verbatim = (ImageView) vi.findViewById(R.id.verbatim);
        ImageView teaser = (ImageView) vi.findViewById(R.id.teaser);
        ImageView replay = (ImageView) vi.findViewById(R.id.replay);

        // All four icons are hidden first so that a recycled row never keeps an earlier alert's
        // icons. Each one is then shown only if its own condition holds.
        hashtag.setVisibility(View.GONE);
        replay.setVisibility(View.GONE);
        teaser.setVisibility(View.GONE);
        verbatim.setVisibility(View.GONE);

        // The hashtag counts as present only when it is non-null, not empty and not the literal
        // text "null".
        if (data.get(position).getHashtag() != null && ! data.get(position).getHashtag().equals("") && ! data.get(position).getHashtag().equals("null")) {
            hashtag.setVisibility(View.VISIBLE);
        }
        // The social flags are strings. Only the exact value "1" shows an icon, and any other
        // value leaves it hidden.
        if (alert.getSocial().getReplay().equals("1")) {
            replay.setVisibility(View.VISIBLE);
        }
        if (alert.getSocial().getTeaser().equals("1")) {
            teaser.setVisibility(View.VISIBLE);
        }
        if (alert.getSocial().getVerbatim().equals("1")) {
            verbatim.setVisibility(View.VISIBLE);
        }

        // The star photo goes through ImageLoaderStar with true and the media logo through
        // BaseImageLoader with false. Both loaders are fetched per bind with getInstance.
        ImageLoaderStar.getInstance(this.context).DisplayImage(alert.getStar().getPhoto(), thumb_star, true);
        BaseImageLoader.getInstance(context).DisplayImage(alert.getMedia().getPhoto(), thumb_media, false);
        return vi;
    }

    /*
     * Retourne une chaine de carractere pour afficher une actualité
     */

    private SpannableString getSpannableText(TextView view, View cellView, String text, final Actu actu) {
        // Both strings start empty, so a missing level, star or program gives an empty argument in
        // the format below.
        String star = "";
        String level = "";
        Member.Level levelObj = actu.getAlert().getUser().getLevel();
        if (levelObj != null)
        {
            level = levelObj.getLibelle();
        }

        // A program overrides a star. When both ids are set, meaning not the text "null", star
        // ends up holding the program name.
        if (!actu.getAlert().getStar().getIdStar().equals("null") && actu.getAlert().getStar().getFullname() != null)
        {
            star = actu.getAlert().getStar().getFullname();
        }

        if (!actu.getAlert().getProgram().getIdProgram().equals("null"))
        {
            star = actu.getAlert().getProgram().getName();
        }

        // text must be a format string whose arguments come in the order pseudo, star or program
        // name, level.
        SpannableString ss = new SpannableString(String.format(text, actu.getAlert().getUser().getPseudo(), star, level));

        ClickableSpanCustom clickableSpanPseudo = new ClickableSpanCustom() {

            @Override
            public void onClick(View textView) {
              openMemberFragment(actu.getAlert().getUser());
            }
        };
        clickableSpanPseudo.setColor(this.orange);
        clickableSpanPseudo.setTypeface(boldTypeFace);

        ClickableSpanCustom clickableSpanOther = new ClickableSpanCustom() {
            @Override
            public void onClick(View textView) {
                // Forwards the tap to the row, so tapping anywhere outside the pseudo acts like
                // tapping the cell.
                cellView.performClick();
            }
        };
        clickableSpanOther.setColor(view.getCurrentTextColor());
        clickableSpanOther.setTypeface(defaultTypeFace);
        // The pseudo span is set only when the formatted text starts with the pseudo. For example,
        // a 5-character pseudo gets span 0–5 and the other span covers 5 to the end. Otherwise the
        // other span covers the whole text from 0.
        int otherBeginClick = 0;
        if (ss.toString().startsWith(actu.getAlert().getUser().getPseudo())) {
            otherBeginClick = actu.getAlert().getUser().getPseudo().length();
            ss.setSpan(clickableSpanPseudo, 0, otherBeginClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(clickableSpanOther, otherBeginClick, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpans receive taps only through LinkMovementMethod. Clickable is set back to
        // false after it is installed.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setClickable(false);
        return ss;
    }

    /**
     * Uses startStackedFragment, whereas the row click in getView uses startStackedAddFragment.
     */
    private void openMemberFragment(Member user) {

        MemberDetailFragment memberFragment = new MemberDetailFragment();
        memberFragment.setMember(user);
        navigationActivity.startStackedFragment(memberFragment);
    }


    public void setType(int type) {
        this.type = type;
    }

    /**
     * A span that draws without underline, takes its colour and typeface from setters, and does
     * nothing on click unless a subclass overrides onClick, as getSpannableText does.
     */
    public class ClickableSpanCustom extends ClickableSpan {
        private int color = 0;
        private Typeface typeface;

        @Override
        public void onClick(View widget) {

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // A colour of 0 means not set, and the colour applied by super.updateDrawState is
            // kept.
            if (color != 0) {
                ds.setColor(this.color);
            }
            ds.setTypeface(this.typeface);
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }

    }

    /**
     * AgenceMediaListView calls this right after creating the adapter, passing its own activity.
     */
    public void setNavigationActivity(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }
}
