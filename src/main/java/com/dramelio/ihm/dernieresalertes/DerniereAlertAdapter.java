/*
 * Binds Alert rows for the latest-alerts list. Each row shows a title, an optional subtitle, a
 * star picture, a media logo or local icon, and either a date or a start time. Tapping a row asks
 * the web service for the full alert, using the alert id, its type and the signed-in member's id.
 * The reply then opens a detail fragment through navigationActivity, so setNavigationActivity must
 * be called before any row is tapped. A private helper builds formatted text whose leading pseudo
 * and remaining text are separately clickable, styled by ClickableSpanCustom.
 */
package com.dramelio.ihm.dernieresalertes;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Actu;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Member;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.locales.AlertLocaleFragment;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DerniereAlertAdapter extends ListAdapter<Alert> {

    private NavigationActivity navigationActivity;
    /**
     * Colour and both typefaces are loaded once in the constructor and reused by the span builder
     * instead of being read per row.
     */
    int orange;
    Typeface defaultTypeFace;
    Typeface boldTypeFace;

    public DerniereAlertAdapter(Context context) {
        super(context, R.layout.derniere_alert_cell);

        this.orange = context.getResources().getColor(R.color.onair_orange);
        this.defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
        this.boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when one is supplied and inflates the cell layout only when
        // there is none.
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(this.idlayout, null);
        }
        TextView tiltle = (TextView) vi.findViewById(R.id.star);
        TextView hour = (TextView) vi.findViewById(R.id.program_hour);
        TextView subtitle = (TextView) vi.findViewById(R.id.see_alert);
        DownloadImageView thumb_star = (DownloadImageView) vi.findViewById(R.id.list_image);
        DownloadImageView thumb_media = (DownloadImageView) vi.findViewById(R.id.logo_media);

        final Alert alert = data.get(position);

        // A new listener is attached on every bind, replacing the previous one, so a recycled row
        // always opens the alert now shown in it.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {}

                    @Override
                    public void hideProgressDialog() {}

                    @Override
                    public void receive(WebServiceResult result) {
                        // The reply carries the complete alert under the "alert" key of the query
                        // object.
                        Alert alert_complete = new Alert(result.getQuery().getJSONObject("alert"));
                        // Checks run in order. A local type wins first, then call type
                        // "newspaper", then "media". A local and press alert are opened by id,
                        // while a media alert is passed whole. Any other call type opens nothing.
                        if (alert_complete.getType() == Alert.TYPE_LOCAL) {
                            AlertLocaleFragment fragment = new AlertLocaleFragment();
                            fragment.setId_alert(alert_complete.getId_alert());
                            navigationActivity.startStackedAddFragment(fragment);
                        } else if ("newspaper".equals(alert_complete.getCallType())) {
                            AlertPresseFragment fragment = new AlertPresseFragment();
                            fragment.setId_alert(alert_complete.getId_alert());
                            navigationActivity.startStackedAddFragment(fragment);
                        } else if (alert_complete.getCallType().equals("media")) {
                            AlertDetailFragment fragment = new AlertDetailFragment();
                            fragment.setAlert(alert_complete);
                            navigationActivity.startStackedAddFragment(fragment);
                        }
                    }
                },
                        WebServiceAlert.getAlertWithIdWithType(String.valueOf(alert.getId_alert()), String.valueOf(alert.getType()),
                                OnAirApplication.getAccount(context).getUser().getIdMember()));
                // The tracking event is recorded before the request is started.
                Trackers.addTracking(context, Trackers.DERNIERES_ALERTES_OPEN_ALERT);
                asyncTask.execute();
            }

        });

        tiltle.setText(alert.getText_alert_title());
        // An empty subtitle hides its view so the row collapses to the title alone.
        if (alert.getText_alert_subtitle().equals("")) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(alert.getText_alert_subtitle());
        }
        ImageLoaderStar.getInstance(context).DisplayImage(alert.getStar().getPhoto(), thumb_star, true);
        // Non-local alerts show the media's logo. Local alerts show a bundled local icon loaded
        // through Picasso.
        if (this.getData().get(position).getType() != Alert.TYPE_LOCAL) {
            BaseImageLoader.getInstance(context).DisplayImage(alert.getMedia().getPhoto(), thumb_media, false);
        } else {
            PicassoLoader.getInstance().getPicassoDownloader().load(R.drawable.ic_local_2).into(thumb_media);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.DAY_OF_YEAR);
        Date program_date = alert.getProgram().getStartDate();
        // A start already in the past is shown as abbreviated weekday, day and abbreviated month
        // in French. A start still ahead shows the program's start-time string as stored.
        if (program_date.before(calendar.getTime())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE d MMM", Locale.FRANCE);
            hour.setText(simpleDateFormat.format(program_date));
        } else {
            hour.setText(alert.getProgram().getStartTime());
        }

        return vi;
    }

    /**
     * text is a format pattern receiving pseudo, name and level as its first, second and third
     * arguments.
     */
    private SpannableString getSpannableText(TextView view, final View cellView, String text, final Actu actu) {
        String level = "";
        Member.Level beginLevel = actu.getAlert().getUser().getLevel();
        // Level stays empty when the user has none.
        if (beginLevel != null) {
            level = beginLevel.getLibelle();
        }

        String name = "";
        // The literal string "null" marks a missing star or program. When both are present the
        // program name overwrites the star name.
        if (!actu.getAlert().getStar().getIdStar().equals("null") && actu.getAlert().getStar().getFullname() != null) {
            name = actu.getAlert().getStar().getFullname();
        }
        if (!actu.getAlert().getProgram().getIdProgram().equals("null")) {
            name = actu.getAlert().getProgram().getName();
        }
        SpannableString ss = new SpannableString(String.format(text, actu.getAlert().getUser().getPseudo(), name, level));

        ClickableSpanCustom clickableSpanPseudo = new ClickableSpanCustom() {

            @Override
            public void onClick(View widget) {
                openMemberFragment(actu.getAlert().getUser());
            }
        };

        clickableSpanPseudo.setColor(orange);
        clickableSpanPseudo.setTypeface(boldTypeFace);
        ClickableSpanCustom clickableSpanOther = new ClickableSpanCustom() {
            @Override
            public void onClick(View widget) {
                cellView.performClick();
            }
        };
        clickableSpanOther.setColor(view.getCurrentTextColor());
        clickableSpanOther.setTypeface(defaultTypeFace);
        int otherBeginClick = 0;
        // The pseudo is clickable only if the formatted text starts with it. For a pseudo "abc",
        // span 0–3 opens the member and span 3–end forwards to the row's click. Otherwise the
        // whole text forwards to the row.
        if (ss.toString().startsWith(actu.getAlert().getUser().getPseudo())) {
            otherBeginClick = actu.getAlert().getUser().getPseudo().length();
            ss.setSpan(clickableSpanPseudo, 0, otherBeginClick, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(clickableSpanOther, otherBeginClick, ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the spans. setClickable(false) is set after it
        // so that call does not leave the TextView clickable.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setClickable(false);
        return ss;
    }

    /**
     * Opens the member through startStackedFragment, whereas rows open alerts through
     * startStackedAddFragment.
     */
    private void openMemberFragment(Member member) {
        MemberDetailFragment fragment = new MemberDetailFragment();
        fragment.setMember(member);
        this.navigationActivity.startStackedFragment(fragment);
    }

    public void setNavigationActivity(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }

    /**
     * Clickable span whose look is set per instance: never underlined, with the default link
     * colour replaced only when a non-zero colour was given, and the given typeface.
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
            // A colour of 0 is treated as unset, so fully transparent black cannot be chosen.
            if (this.color != 0) {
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
}
