/*
 * Shows one alert in detail and handles the actions around it: opening the star, program, member
 * and verbatim screens, thanking or commenting, sharing, reporting the alert as fake, playing its
 * media and scheduling a recall. setAlert must supply the alert before the view is created.
 * onResume fetches a fresh copy and then calls loadContent and setPlay, which fill the views and
 * attach every listener. loadContent also loads the primary alert into motheralert, and isFollow,
 * the origin links and MyWebViewClient read that field. The fields alert, motheralert,
 * shouldaddrecall, comment and audioStreamer are shared by the callbacks, and onStop uses
 * shouldaddrecall with two stored preferences to decide whether to offer a recall.
 */
package com.dramelio.ihm.alert;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.Member;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.entities.Trackers;
import com.dramelio.entities.Verbatim;
import com.dramelio.gcm.LaunchNotifActivity;
import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.DialogCom;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.ihm.verbatims.VerbatimDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Constants;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.utils.observing.ObservingService;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceMedia;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;

/**
 * The alert comes only from setAlert, and onCreateView calls dismiss() when it is missing. As an
 * Observer, the fragment receives the THANK_ADD notifications that update() turns into a higher
 * thank count. The class-level NewApi suppression covers calls such as View.setBackground, which
 * need a newer API level than the minimum.
 */
@SuppressLint("NewApi")
public class AlertDetailFragment extends CustomFragment implements Observer {

    private DownloadImageView image_star;
    private DownloadImageView image_media;
    private TextView tv_media;
    private TextView tv_date;
    private TextView tv_hashtag;
    private TextView tv_teaser;
    private TextView tv_verbatim;
    private TextView tv_program;
    private TextView tv_aretenir;
    private TextView tv_play;
    private ImageView iv_play;
    private ImageView iv_infos;
    private ImageView iv_origine;
    private LinearLayout ll_play;
    private LinearLayout ll_rappel;
    private LinearLayout ll_share;
    private CustomButton but_thank;
    private CustomButton but_comment;
    private TextView tv_thank_number;
    private TextView tv_comment_number;
    /**
     * Bound to the alert_detail_signal view; tapping it opens the Oui/Non dialog that reports the
     * alert with fakeAlert.
     */
    private TextView tv_fake;
    private WebView relation_suite;

    /**
     * Reread from shared preferences on each onResume, with 2 as the default. In onStop, 0
     * schedules the recall without asking, 2 asks first, and 1 clears shouldaddrecall, so nothing
     * is offered.
     */
    private int automaticRecallSetting;
    /**
     * Reread on each onResume, with 1 as the default. 0 opens a calendar event editor, 1 sets an
     * in-app alarm, and 2 opens the popup where the user picks either.
     */
    private int typeRecallSettings;
    /**
     * Set only by the getThank reply in onResume, when the alert is unread and the reply holds a
     * nothank object. onStop's three checks clear it, and so does every path that has just
     * scheduled a recall, so a recall already made is not offered again when the user leaves.
     */
    private boolean shouldaddrecall = false;
    /**
     * Holds the result of the last askCalendarPermission check, or the value passed to
     * setCalendar_perm after a permission reply.
     */
    private boolean calendar_perm = false;
    /**
     * Calendar button of the recall popup. It is stored so setCalendar_perm can replay its click
     * after permission is granted, and it stays null until openRecallPopup has run at least once.
     */
    private Button rdv_cal;

    /**
     * The author's comment text from the getThank reply, with its escape sequences turned back
     * into real characters. It is passed to DialogCom when the author taps the comment button, and
     * it stays empty if that reply has not arrived yet.
     */
    String comment = "";


    /**
     * The alert on screen. onResume replaces it with the server's copy, and nearly every method
     * and listener dereferences it, so it must be non-null from onCreateView on.
     */
    private Alert alert;
    /**
     * The dialog used only by showProgress and hideProgress, which isFollow's request calls,
     * separate from the Utils progress used elsewhere.
     */
    private ProgressDialog progress;
    /**
     * Created on the first play tap for radio media and then reused, so later taps toggle between
     * pause and start on the same player. onDetach releases it.
     */
    private MediaPlayer audioStreamer;

    /**
     * The alert loaded by alert.getPrimaryid(). Both branches of loadContent set it. The origin
     * texts in isFollow, the repost explanation and MyWebViewClient all read it, so they only work
     * once that reply has arrived.
     */
    private Alert motheralert;

    /**
     * The notification key the fragment observes from onCreateView until onDestroyView.
     */
    public static final String THANK_ADD = "THANK_ADD";

    /**
     * Each resume rereads both recall preferences and starts two server calls. getThank decides
     * whether onStop offers a recall and fetches the author's comment. getAlertWithId replaces
     * alert, then redraws the hashtag, teaser and all content.
     */
    @Override
    public void onResume() {
        super.onResume();

        // ajout de la variable de demande d'ajout de rappel automatique
        automaticRecallSetting = PreferenceManager.getDefaultSharedPreferences(this.context).getInt(
                Constants.AUTOMATIC_RECALL_SETTINGS, 2);
        // When the user never saved a choice, the type defaults to 1, the in-app alarm, and the
        // automatic setting above defaults to 2, which asks first.
        typeRecallSettings = PreferenceManager.getDefaultSharedPreferences(this.context).getInt(
                Constants.RECALL_TYPE_SETTINGS, 1);

        // The getThank call is built from the alert as it stands now, before the second request
        // below replaces the field. Its progress hooks are empty, so this request shows no
        // spinner.
        WebServiceAsyncTask webServiceAsyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {

            @Override
            public void showProgressDialog() {

            }

            @Override
            public void receive(WebServiceResult result) {

                Log.d("response getThank", result.toString());
                if (result.isStatusOK()) {
                    try {
                        // An unread alert arms the recall. If reading the read key throws
                        // JSONException, it is only printed and the flag keeps its previous value.
                        if (result.getQuery().getBoolean("read") == false) {
                            shouldaddrecall = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // When getJSONObject returns null for nothank, the recall is disarmed again
                    // even for an unread alert. Both conditions must therefore hold for onStop to
                    // offer anything.
                    if (result.getQuery().getJSONObject("nothank") == null) {
                        shouldaddrecall = false;
                    }

                    // The server text holds literal backslash sequences. The two replace calls
                    // turn backslash-n into a newline and backslash-apostrophe into a plain
                    // apostrophe before DialogCom shows the text.
                    comment = result.getQuery().getString("comment").replace("\\n", "\n");
                    comment = comment.replace("\\'", "\'");

                }

            }

            @Override
            public void hideProgressDialog() {

            }
        }, WebServiceAlert.getThank("" + OnAirApplication.getAccount(context).getUser().getIdMember(),
                alert));
        webServiceAsyncTask.execute();

        // get Alert

        new WebServiceAsyncTask(new WebServiceDelegate() {

            @Override
            public void showProgressDialog() {
                Utils.showProgress(context);
            }

            @Override
            public void receive(WebServiceResult result) {

                if (result.isStatusOK()) {
                    // The fresh copy replaces the field, so everything drawn after this, and every
                    // listener attached later, works on the server's data rather than the object
                    // given to setAlert.
                    alert = Alert.fromJsonObject(result.getQuery());
                    // The hashtag is hidden when it is null, empty or the literal text null. The
                    // teaser is also hidden for the text "0", and otherwise it is rendered from
                    // HTML.
                    if ((alert.getHashtag() != null) && !alert.getHashtag().equals("")
                            && !alert.getHashtag().equals("null")) {
                        tv_hashtag.setVisibility(View.VISIBLE);
                        tv_hashtag.setText(alert.getHashtag());
                    } else {
                        tv_hashtag.setVisibility(View.GONE);
                    }

                    if ((alert.getTeaser() != null) && !alert.getTeaser().equals("")
                            && !alert.getTeaser().equals("null") && !alert.getTeaser().equals("0")) {
                        tv_teaser.setVisibility(View.VISIBLE);
                        tv_teaser.setText(Html.fromHtml(alert.getTeaser()));
                    } else {
                        tv_teaser.setVisibility(View.GONE);
                    }

                    // setPlay() runs right after loadContent() and replaces the URL text with the
                    // media label, here and in reloadContent().
                    loadContent();
                    setPlay();

                }

            }

            @Override
            public void hideProgressDialog() {

                Utils.hideProgress(context);

            }
        }, WebServiceAlert.getAlertWithId("" + alert.getId_alert(),
                OnAirApplication.getAccount(context).getUser().getIdMember())).execute();

    }

    /**
     * Runs as the user leaves the alert. Three checks clear shouldaddrecall: recalls switched off
     * (setting 1), the viewer being the alert's author, and the alert date already past. What
     * remains is dispatched on the two preferences.
     */
    @Override
    public void onStop() {

        if (automaticRecallSetting == 1) {
            shouldaddrecall = false;
        }

        if (alert.getUser().getIdMember() == OnAirApplication.getAccount(getActivity()).getUser()
                .getIdMember()) {
            shouldaddrecall = false;
        }

        // getAlert_date() yields a Calendar, so its Date is compared with now. For example, an
        // alert dated an hour ago disarms the recall even if the user never read it.
        if (alert.getAlert_date().getTime().before(Calendar.getInstance().getTime())) {
            shouldaddrecall = false;
        }

        // With setting 0 the recall happens without asking: type 0 opens the calendar editor and
        // type 1 sets the in-app alarm. With setting 2 a dialog matching the type asks first. Type
        // 2 goes to openRecallPopup under both settings.
        if (shouldaddrecall) {

            if (automaticRecallSetting == 0) {
                if (typeRecallSettings == 0) {
                    scheduleAgendaRecall();
                } else if (typeRecallSettings == 1) {
                    Trackers.addTracking(getActivity(), Trackers.ALERT_INAPP_CALLBACK);
                    scheduleInternRecall(true);
                }

            }
            // ajout du rappel de l'alerte
            if (automaticRecallSetting == 0 && typeRecallSettings == 2) {
                // An empty message keeps the prompt text that the popup layout already holds.
                openRecallPopup("");
            }

            else
            // tout à demander, à l'agenda
            if (automaticRecallSetting == 2 && typeRecallSettings == 0) {

                // Confirmation dialog for the calendar. Only the positive button schedules
                // anything, and the negative button just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.alert_detail_agenda_popup_confirmation_title)
                        .setMessage(R.string.alert_detail_agenda_popup_subTitle)
                        .setPositiveButton(R.string.alert_detail_agenda_popup_confirmation_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        scheduleAgendaRecall();
                                    }
                                })
                        .setNegativeButton(R.string.alert_detail_agenda_popup_close_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                // The message view only exists once the dialog has been shown, so show() comes
                // before the lookup that centres the message text.
                AlertDialog alertDialog = builder.show();
                TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alertDialog.show();
            }
            // tout à demander, en interne
            else if (automaticRecallSetting == 2 && typeRecallSettings == 1) {

                // The same confirmation for the in-app alarm. Its positive button also records the
                // ALERT_INAPP_CALLBACK tracking event before setting the alarm.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setTitle(R.string.alert_detail_intern_recall_popup_confirmation_title)
                        .setMessage(R.string.alert_detail_agenda_popup_subTitle)
                        .setPositiveButton(R.string.alert_detail_agenda_popup_confirmation_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Trackers.addTracking(context, Trackers.ALERT_INAPP_CALLBACK);
                                        scheduleInternRecall(true);
                                    }
                                })
                        .setNegativeButton(R.string.alert_detail_agenda_popup_close_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });

                AlertDialog alertDialog = builder.show();
                TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                alertDialog.show();
            }
            else if (automaticRecallSetting == 2 && typeRecallSettings == 2) {

                // In asking mode with type 2, an explicit question replaces the layout's default
                // prompt.
                openRecallPopup("Recevoir un rappel en début d'émission ?");

            }

        }

        // Puts the app title back on every stop, whatever happened with the recall.
        getNavigationActivity().setTitle("onAir");

        super.onStop();

    }

    /**
     * Inflates the layout and binds every view field, but draws nothing from the alert apart from
     * the star title and the date background. The content is filled only when onResume's
     * getAlertWithId reply calls loadContent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.alert_detail_fragment_new, container, false);

        // With no alert the fragment calls dismiss() and returns the inflated view without binding
        // any field or registering the observer.
        if (alert == null) dismiss();
        else {
            // Registered here so update() bumps the thank counter whenever a THANK_ADD
            // notification is posted, until onDestroyView() unregisters it.
            ObservingService.getInstance().addObserver(THANK_ADD, this);

            image_star = (DownloadImageView) view.findViewById(R.id.alert_detail_thumb_star);
            image_media = (DownloadImageView) view.findViewById(R.id.alert_detail_thumb_media);
            tv_media = (TextView) view.findViewById(R.id.alert_detail_media);
            tv_program = (TextView) view.findViewById(R.id.alert_detail_program);
            tv_date = (TextView) view.findViewById(R.id.alert_detail_date);
            tv_hashtag = (TextView) view.findViewById(R.id.alert_detail_hashtag);
            tv_verbatim = (TextView) view.findViewById(R.id.alert_detail_verbatim);
            tv_aretenir = (TextView) view.findViewById(R.id.aretenir);
            tv_teaser = (TextView) view.findViewById(R.id.alert_detail_teaser);
            tv_play = (TextView) view.findViewById(R.id.alert_detail_see_media);
            iv_play = (ImageView) view.findViewById(R.id.alert_detail_icon_play);
            ll_play = (LinearLayout) view.findViewById(R.id.alert_detail_ll_media);
            ll_rappel = (LinearLayout) view.findViewById(R.id.alert_detail_rappel);
            ll_share = (LinearLayout) view.findViewById(R.id.alert_detail_share);
            but_thank = (CustomButton) view.findViewById(R.id.alert_detail_thank);
            but_comment = (CustomButton) view.findViewById(R.id.alert_detail_comment);
            tv_thank_number = (TextView) view.findViewById(R.id.alert_detail_thank_number);
            tv_comment_number = (TextView) view.findViewById(R.id.alert_detail_comment_number);
            tv_fake = (TextView) view.findViewById(R.id.alert_detail_signal);
            iv_infos = (ImageView) view.findViewById(R.id.alert_detail_infos);
            iv_origine = (ImageView) view.findViewById(R.id.alert_detail_mark);
            relation_suite = (WebView) view.findViewById(R.id.alert_detail_relation_suite);

            // Picasso decodes the calendar drawable and the Target sets it as the date label's
            // background once it is ready. A failed load is only logged, and the label keeps its
            // layout background.
            Picasso.with(getActivity()).load(R.drawable.background_calendar_2).into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    tv_date.setBackground(new BitmapDrawable(context.getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    Log.d("TAG", "FAILED");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("TAG", "Prepare Load");
                }
            });

            // The navigation bar shows the star's full name while the view exists, and
            // onDestroyView clears it.
            getNavigationActivity().setStarTitle(alert.getStar().getFullname());
        }

        return view;

    }

    /**
     * Called from update() after a thank is counted. It rebuilds the alert text with
     * buildText(false), then redraws and rewires everything owned by loadContent and setPlay. That
     * includes loadContent's primary-alert request, which is therefore sent again.
     */
    private void reloadContent() {
        alert.buildText(false);
        loadContent();
        setPlay();
    }

    /**
     * Fills every view from alert and attaches the click listeners. It also starts a
     * getAlertWithId request for the primary alert. That reply sets motheralert and the verbatim
     * text and, for an original alert, calls isFollow. The alert and the bound views must already
     * be present.
     */
    private void loadContent() {
        // chargement des données
        int monid = OnAirApplication.getAccount(context).getUser().getIdMember();

        // The media name is shown as "sur <name>", for example "sur France Inter".
        String data = alert.getMedia().getName();
        tv_media.setText(String.format("sur %s", data));

        BaseImageLoader.getInstance(getActivity()).DisplayImage(alert.getMedia().getLogo(), image_media, false);

        data = alert.getProgram().getName();
        // A program name that is null or the text null hides the program row. Otherwise tapping
        // the row chains two requests before opening the program screen.
        if (data != null && !data.equals("null")) {
            tv_program.setText(data);
            tv_program.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first request loads the program by its numeric id. Its reply carries
                    // id_media, which drives the second request. Only when both succeed is
                    // ProgramDetailFragment pushed, with the program and media passed as
                    // serialized extras.
                    WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {
                        @Override
                        public void showProgressDialog() {

                        }

                        @Override
                        public void hideProgressDialog() {

                        }

                        @Override
                        public void receive(WebServiceResult result) {
                            if (result.isStatusOK()) {
                                final Program program = new Program(result.getQuery());

                                WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(
                                        new WebServiceDelegate() {
                                            @Override
                                            public void showProgressDialog() {

                                            }

                                            @Override
                                            public void hideProgressDialog() {

                                            }

                                            @Override
                                            public void receive(WebServiceResult result) {
                                                if (result.isStatusOK()) {
                                                    Media media = new Media(result.getQuery());
                                                    ProgramDetailFragment fragment = new ProgramDetailFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("extra_program",
                                                            program.getStringForExtra());
                                                    bundle.putString("extra_media", media.getStringForExtra());
                                                    fragment.setArguments(bundle);
                                                    ((NavigationActivity) context)
                                                            .startStackedFragment(fragment);
                                                }
                                            }
                                        }, WebServiceMedia.getMedia(result.getQuery().getInt("id_media")));
                                asyncTask.execute();

                            }
                        }
                    }, WebServiceProgram.getProgram(Integer.valueOf(alert.getProgram().getIdProgram())));
                    asyncTask.execute();
                }
            });

        } else {
            tv_program.setVisibility(View.GONE);

        }

        // Tapping the verbatim builds a Verbatim holding only the alert id and a title such as
        // "<star> sur <media>", then hands it to startVerbatim.
        tv_verbatim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Verbatim verbatim = new Verbatim();
                verbatim.setId_alert(String.valueOf(alert.getId_alert()));
                verbatim.setTitle(alert.getStar().getFullname() + " sur " + alert.getMedia().getName());
                startVerbatim(verbatim);
            }
        });


        // The date label uses the program's start date, not the alert date. Without a start date
        // the label keeps whatever text it already has.
        Date date = alert.getProgram().getStartDate();
        if (date != null) {
            String date_string;
            Calendar calendar = Calendar.getInstance();
            Calendar calendar_alert = Calendar.getInstance();
            calendar_alert.setTime(date);
            // Only day-of-year numbers are compared. Equal days give Aujourd'hui. A difference
            // (today minus the start day) of 1 or above 360 gives Hier, and -1 or below -360 gives
            // Demain. For example, today day 120 and start day 119 differ by 1, so the label reads
            // Hier.
            if (calendar.get(Calendar.DAY_OF_YEAR) == calendar_alert.get(Calendar.DAY_OF_YEAR)) {
                date_string = "Aujourd'hui";
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - calendar_alert.get(Calendar.DAY_OF_YEAR) == 1
                    || calendar.get(Calendar.DAY_OF_YEAR) - calendar_alert.get(Calendar.DAY_OF_YEAR) > 360) {
                date_string = "Hier";
            } else if (calendar.get(Calendar.DAY_OF_YEAR) - calendar_alert.get(Calendar.DAY_OF_YEAR) == -1
                    || calendar.get(Calendar.DAY_OF_YEAR) - calendar_alert.get(Calendar.DAY_OF_YEAR) < -360) {
                date_string = "Demain";
            } else {
                // Within the same week the French weekday name is shown (pattern "EEEE", for
                // example "mardi"); otherwise the text reads like "le 5 mars".
                if (calendar.get(Calendar.WEEK_OF_YEAR) == calendar_alert.get(Calendar.WEEK_OF_YEAR)) {
                    SimpleDateFormat simpleDate = new SimpleDateFormat("EEEE", Locale.FRANCE);
                    date_string = simpleDate.format(date);
                } else {
                    SimpleDateFormat simpleDate = new SimpleDateFormat("d MMMM", Locale.FRANCE);
                    date_string = "le " + simpleDate.format(date);
                }

            }
            // The second line is always the 24-hour time, so a start at 9:05 today shows
            // "Aujourd'hui" above "09:05".
            SimpleDateFormat simplehour = new SimpleDateFormat("HH:mm", Locale.FRANCE);
            tv_date.setText(String.format("%s\n%s", date_string, simplehour.format(date)));
        }

        // The star photo goes through the star image loader, while the media logo above uses
        // BaseImageLoader.
        ImageLoaderStar.getInstance(getActivity()).DisplayImage(alert.getStar().getPhoto(), image_star, true);

        // INVISIBLE keeps the play row's space in the layout. The row is hidden when the URL is
        // empty or the literal "null", or when the program has not started yet (with no start
        // date it is taken as started). setPlay() never makes it visible again, so a row hidden
        // here stays hidden.
        if (alert.getPlayURL() == null) {
            ll_play.setVisibility(View.INVISIBLE);
        } else {
            if (alert.getPlayURL().equals("") || alert.getPlayURL().equals("null")
                    || (date != null && !date.before(Calendar.getInstance().getTime()))) {
                ll_play.setVisibility(View.INVISIBLE);
            } else {
                // The raw URL stays as the label if setPlay finds no media type, because setPlay
                // only replaces the text when the type is non-null.
                tv_play.setText(alert.getPlayURL());
            }

        }

        // On the viewer's own alert, status 0 turns the thank button into a comment button that
        // opens DialogCom, and status 1 gives the usual thank button. Any other status leaves the
        // button as laid out. Every other user's alert gets the thank button.
        if (monid == alert.getUser().getIdMember()) {

            if (alert.getStatus() == 0) {
                but_thank.setText(R.string.comment);
                but_thank.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        DialogCom dialogCom = new DialogCom();
                        Bundle args = new Bundle();
                        // DialogCom receives the alert id as a string and the comment fetched in
                        // onResume.
                        args.putString("id_alert", "" + alert.getId_alert());
                        args.putString("comment", comment);
                        dialogCom.setArguments(args);
                        dialogCom.setDialogComInterface(new DialogCom.DialogComInterface() {

                            @Override
                            public void onThank() {
                                // After a comment is posted, the count label reappears with
                                // alert's current thank count; this callback does not change the
                                // count.
                                tv_thank_number.setVisibility(View.VISIBLE);
                                tv_thank_number.setText(String.format("Voir (%s)", alert.getNbThank()));
                            }
                        });
                        dialogCom.show(getFragmentManager(), "DialogCom");
                    }
                });
                // On the author's own status-0 alert the thank count stays hidden until onThank or
                // update() shows it.
                tv_thank_number.setVisibility(View.INVISIBLE);
            } else if (alert.getStatus() == 1) {
                setThankButton();
            }
        } else {
            setThankButton();
        }

        // The info icon opens a dialog naming the poster, the publish date and the number of
        // members the alert reached. The poster's pseudo is coloured red and opens that member's
        // screen.
        iv_infos.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element array, so the span's click handler, created before the dialog
                // exists, can still reach the dialog later and dismiss it.
                final AlertDialog[] dialog = new AlertDialog[1];
                final String origine = alert.getUser().getPseudo();
                String string = String.format("Alerte postée par %s\nle %s\ndiffusée à %s membres", origine,
                        alert.getAlertPureDateStringPublish(), alert.getNbView());
                Spannable span = new SpannableString(string);
                // The span bounds come from the first occurrence of the pseudo in the formatted
                // text. With the prefix "Alerte postée par " the pseudo "max" starts at 18, giving
                // bounds 18 to 21.
                int start = string.indexOf(origine);
                int end = start + origine.length();
                ForegroundColorSpan color_red = new ForegroundColorSpan(getResources().getColor(
                        R.color.onair_red));
                ClickableSpan click_Member = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {
                            @Override
                            public void showProgressDialog() {

                            }

                            @Override
                            public void hideProgressDialog() {

                            }

                            @Override
                            public void receive(WebServiceResult result) {
                                // The member is loaded by id. On success the info dialog closes
                                // before the member screen is pushed, and a failed reply leaves
                                // the dialog open.
                                if (result.isStatusOK()) {
                                    MemberDetailFragment fragment = new MemberDetailFragment();
                                    fragment.setMember(new Member(result.getQuery().getJSONObject("user")));
                                    dialog[0].dismiss();
                                    getNavigationActivity().startStackedFragment(fragment);
                                }
                            }
                        }, WebServiceMembers.getMember(alert.getUser().getIdMember()));
                        asyncTask.execute();
                    }
                };

                span.setSpan(click_Member, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(color_red, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                TextView textView = new TextView(context);
                int padding = 30;
                textView.setPadding(padding, padding, padding, padding);
                textView.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(span);
                // LinkMovementMethod is what routes taps on the text to its ClickableSpans.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setView(textView);
                dialog[0] = builder.create();
                dialog[0].show();

            }
        });

        // A repost, whose id differs from its primary id, hides the origin icon and loads the
        // primary alert to explain who posted first. An original alert instead picks the info icon
        // by status and, once the same request returns, calls isFollow.
        if (alert.getId_alert() != alert.getPrimaryid()) {
            iv_origine.setVisibility(View.INVISIBLE);
            new WebServiceAsyncTask(new WebServiceDelegate() {

                @Override
                public void showProgressDialog() {
                    Utils.showProgress(context);
                }

                @Override
                public void receive(WebServiceResult result) {
                    if (result.isStatusOK()) {
                        // motheralert is set before any span that reads it is built.
                        motheralert = Alert.fromJsonObject(result.getQuery());

                        ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(
                                R.color.onair_orange));
                        StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);

                        ClickableSpan click = new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                MemberDetailFragment fragment = new MemberDetailFragment();
                                fragment.setMember(motheralert.getUser());
                                getNavigationActivity().startStackedFragment(fragment);

                            }
                        };
                        String string;
                        if (motheralert != null) {

                            // alert_detail_oops_explain is filled with the first poster's pseudo,
                            // then the primary alert's added date as dd/MM/yyyy and its time as
                            // HH:mm.
                            string = String.format(
                                    context.getResources().getString(R.string.alert_detail_oops_explain),
                                    motheralert.getUser().getPseudo(),
                                    new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(motheralert
                                            .getAdded_date().getTime()),
                                    new SimpleDateFormat("HH:mm", Locale.getDefault()).format(motheralert
                                            .getAdded_date().getTime()));

                            Spannable span = new SpannableString(string);
                            int start = string.indexOf(motheralert.getUser().getPseudo());
                            int end = start + motheralert.getUser().getPseudo().length();
                            span.setSpan(click, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // The second clickable span runs from one character past the pseudo to
                            // the end of the text, and opens the primary alert in a new detail
                            // fragment stacked on this one.
                            span.setSpan(new ClickableSpan() {

                                @Override
                                public void updateDrawState(TextPaint ds) {
                                }

                                @Override
                                public void onClick(View widget) {
                                    AlertDetailFragment fragment = new AlertDetailFragment();
                                    fragment.setAlert(motheralert);
                                    getNavigationActivity().startStackedFragment(fragment);
                                }
                            }, end + 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            span.setSpan(color, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(bold, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }

                        // verbatim
                        int verbatim_id = result.getQuery().getJSONObject("alert").getInt("verbatim_id");
                        // A verbatim_id of 0 hides both the "à retenir" label and the verbatim
                        // text. Otherwise the primary alert's verbatim_content is rendered from
                        // HTML, so a repost shows its original's verbatim.
                        if (verbatim_id != 0) {
                            String content = result.getQuery().getJSONObject("alert")
                                    .getString("verbatim_content");
                            tv_verbatim.setText(Html.fromHtml(content));

                        } else {
                            tv_aretenir.setVisibility(View.GONE);
                            tv_verbatim.setVisibility(View.GONE);
                        }

                    }

                }

                @Override
                public void hideProgressDialog() {

                    Utils.hideProgress(context);

                }
            }, WebServiceAlert.getAlertWithId("" + alert.getPrimaryid(),
                    OnAirApplication.getAccount(context).getUser().getIdMember())).execute();
        } else {
            // Statuses 1 and 2 swap in their own info icon, and any other status keeps the
            // layout's icon. getResources needs the fragment attached, hence the activity check.
            if (alert.getStatus() == 1) {
                if (getActivity() != null) {
                    iv_infos.setImageDrawable(getResources().getDrawable(R.drawable.informationstatut1));
                }

            } else if (alert.getStatus() == 2) {
                if (getActivity() != null) {
                    iv_infos.setImageDrawable(getResources().getDrawable(R.drawable.informationstatut2));
                }
            }
            new WebServiceAsyncTask(new WebServiceDelegate() {

                @Override
                public void showProgressDialog() {
                    Utils.showProgress(context);

                }

                @Override
                public void receive(WebServiceResult result) {
                    if (result.isStatusOK()) {

                        motheralert = Alert.fromJsonObject(result.getQuery());
                        // isFollow runs only here, after motheralert is set, because its origin
                        // texts read motheralert's star and program.
                        isFollow();

                        int verbatim_id = result.getQuery().getJSONObject("alert").getInt("verbatim_id");
                        if (verbatim_id != 0) {
                            String content = result.getQuery().getJSONObject("alert")
                                    .getString("verbatim_content");
                            tv_verbatim.setText(Html.fromHtml(content));

                        } else {
                            tv_aretenir.setVisibility(View.GONE);
                            tv_verbatim.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void hideProgressDialog() {
                    Utils.hideProgress(context);

                }
            }, WebServiceAlert.getAlertWithId("" + alert.getPrimaryid(),
                    OnAirApplication.getAccount(context).getUser().getIdMember())).execute();
        }

        // Tapping the star photo loads the star's details. On success StarDetailFragment is pushed
        // with the star serialized as an extra, and on failure the server's error message is shown
        // as a toast.
        image_star.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                        Utils.showProgress(getActivity());
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if (result.isStatusOK()) {
                            Bundle bundle = new Bundle();
                            StarDetailFragment fragment = new StarDetailFragment();
                            bundle.putString("extra_star", new Star(result.getQuery().getJSONObject("star"))
                                    .getStringForExtra());
                            fragment.setArguments(bundle);
                            getNavigationActivity().startStackedFragment(fragment);
                        } else {
                            Utils.ToastActivity(getActivity(),
                                    result.getErrorMessage(getActivity()));
                        }
                    }

                    @Override
                    public void hideProgressDialog() {
                        Utils.hideProgress(getActivity());

                    }
                }, WebServiceStars.getInfoStar(alert.getStar())).execute();
            }
        });
        // Shares plain text made of "Je viens de l'apprendre grâce à onAir: " followed by the
        // alert text, with onAir as the subject.
        ll_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent("android.intent.action.SEND");
                String shareBody = "Je viens de l'apprendre grâce à onAir: " + alert.getText();
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "onAir");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                // From API 22 the chooser can report the chosen target through an IntentSender.
                // Here that is a broadcast to BroadcastTest with request code 0 and
                // FLAG_UPDATE_CURRENT, so repeated shares reuse one PendingIntent with updated
                // extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent receiver = new Intent(getActivity(), BroadcastTest.class);
                    receiver.putExtra("test", "test");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0, receiver,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    startActivity(Intent.createChooser(sharingIntent, "Partager", pendingIntent
                            .getIntentSender()));
                } else {
                    startActivity(Intent.createChooser(sharingIntent, "Partager"));
                }

            }
        });

        // rappel
        ll_rappel.setOnClickListener(new OnClickListener() {

            // Reads the recall type fresh from preferences rather than from the field, so a change
            // made since onResume applies. Types 0 and 1 act at once and disarm the stop-time
            // offer. Any other value opens the popup, which disarms the offer only when the user
            // picks a choice.
            @Override
            public void onClick(View v) {
                // ajout du rappel de l'alerte
                int typeRecallSettings = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                        Constants.RECALL_TYPE_SETTINGS, 1);

                // à l'agenda
                if (typeRecallSettings == 0) {
                    scheduleAgendaRecall();
                    shouldaddrecall = false;
                }
                // en interne
                else if (typeRecallSettings == 1) {
                    Trackers.addTracking(getActivity(), Trackers.ALERT_INAPP_CALLBACK);
                    scheduleInternRecall(true);
                    shouldaddrecall = false;
                }

                // tout à demander
                else {
                    openRecallPopup("");
                }
            }

        });

        // FAKE

        tv_fake.setOnClickListener(new OnClickListener() {

            // After the Oui confirmation, reports the alert with fakeAlert for the current user.
            // The outcome is only shown as a toast, and the screen does not change.
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.alert_detail_fake_warning)
                        .setTitle(R.string.alert_detail_fake_warning_title)
                        .setNegativeButton("Non", null)
                        .setPositiveButton("Oui", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new WebServiceAsyncTask(new WebServiceDelegate() {
                                    @Override
                                    public void showProgressDialog() {
                                        Utils.showProgress(getActivity());
                                    }

                                    @Override
                                    public void receive(WebServiceResult result) {
                                        if (result.isStatusOK()) {
                                            Utils.ToastActivity(getActivity(), R.string.alert_detail_ok_false);
                                        } else {
                                            Utils.ToastActivity(getActivity(),
                                                    result.getErrorMessage(getActivity()));
                                        }
                                    }

                                    @Override
                                    public void hideProgressDialog() {
                                        Utils.hideProgress(getActivity());

                                    }
                                }, WebServiceAlert.fakeAlert(OnAirApplication.getAccount(context).getUser(),
                                        alert)).execute();

                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });
    }

    /** bouton pour remercier **/

    private void setThankButton() {
        // The label reads "Remercier" followed by the poster's pseudo, and tapping it opens
        // ThankAlert for this alert. The "Voir (n)" link is set only when n is above 0 and opens
        // ThankListFragment loaded with getThanks. With 0 thanks the link is hidden.
        but_thank.setText(String.format("Remercier\n%s", alert.getUser().getPseudo()));
        but_thank.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ThankAlert fragment = new ThankAlert();
                fragment.setAlert(alert);
                fragment.show(getFragmentManager(), "ThankAlert");

            }
        });
        if (alert.getNbThank() > 0) {
            tv_thank_number.setText(String.format("Voir (%s)", alert.getNbThank()));
            tv_thank_number.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ThankListFragment thank_fragment = new ThankListFragment();
                    thank_fragment.setCall(WebServiceAlert.getThanks(alert.getId_alert()));
                    getNavigationActivity().startStackedFragment(thank_fragment);
                }
            });
        } else {
            tv_thank_number.setVisibility(View.INVISIBLE);
        }

    }

    /** bouton lecture **/

    private void setPlay() {
        // Runs right after loadContent. With a null or empty URL the play row is removed with
        // GONE. Otherwise the label depends on the media type and isFinished: TV shows Replay, or
        // "Regarder" and the media name; Radio, WEB and RADIOTV show Podcast, or "Ecouter" and the
        // media name.
        if (alert.getPlayURL() != null && alert.getPlayURL().length() > 0) {
            tv_play.setVisibility(View.VISIBLE);

            Media.MediaType type = alert.getMedia().getType();
            // A null type leaves the label exactly as loadContent set it.
            if (type != null)
                switch (type) {
                    case TV:
                        tv_play.setText((alert.isFinished() ? "Replay" : "Regarder\n"
                                + alert.getMedia().getName()));
                        break;
                    case Radio:
                        tv_play.setText((alert.isFinished() ? "Podcast" : "Ecouter\n"
                                + alert.getMedia().getName()));
                        break;
                    case WEB:
                        tv_play.setText((alert.isFinished() ? "Podcast" : "Ecouter\n"
                                + alert.getMedia().getName()));
                        break;
                    case RADIOTV:
                        tv_play.setText((alert.isFinished() ? "Podcast" : "Ecouter\n"
                                + alert.getMedia().getName()));
                        break;
                }

            // The click routes by media type. WEB and TV open the URL in a ViewerFragment added on
            // top. Radio and RADIOTV play the audio here, either live or according to the replay
            // type.
            ll_play.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    String replayType = alert.getReplayType();

                    Media.MediaType mediaType = alert.getMedia().getType();
                    switch (mediaType) {
                        case WEB:
                            ViewerFragment viewerFragment = new ViewerFragment();
                            viewerFragment.setUrl(alert.getPlayURL());
                            ((NavigationActivity) getActivity()).startStackedAddFragment(viewerFragment);
                            break;
                        case TV:
                            viewerFragment = new ViewerFragment();
                            viewerFragment.setUrl(alert.getPlayURL());
                            ((NavigationActivity) getActivity()).startStackedAddFragment(viewerFragment);
                            break;
                        default:
                            break;
                    }

                    // Live radio, meaning the alert is not finished, toggles the shared player and
                    // records engagement code 12. Finished radio goes by replay type and records
                    // engagement code 13.
                    if (mediaType == Media.MediaType.Radio || mediaType == Media.MediaType.RADIOTV) {

                        if (!(alert.isFinished())) {
                            // MediaPlayer.create prepares the stream and can block on the network,
                            // so it runs in doInBackground, while the toggle happens on the UI
                            // thread in onPostExecute. If create returns null, nothing plays and
                            // only the progress is hidden.
                            new AsyncTask<Void, Void, String>() {

                                @Override
                                protected String doInBackground(Void... params) {
                                    if (audioStreamer == null) {
                                        audioStreamer = MediaPlayer.create(context,
                                                Uri.parse(alert.getPlayURL()));
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(String result) {
                                    Utils.hideProgress(getActivity());
                                    if (audioStreamer != null) {
                                        // A playing stream is paused and gets the play icon with a
                                        // Reécouter or Ecouter label. A paused or new player
                                        // starts, gets the stop icon and records ALERT_PLAY.
                                        if (audioStreamer.isPlaying()) {
                                            audioStreamer.pause();
                                            iv_play.setImageDrawable(getResources().getDrawable(
                                                    R.drawable.play));
                                            tv_play.setText((alert.isFinished() ? "Reécouter\n"
                                                    + alert.getMedia().getName() : "Ecouter\n"
                                                    + alert.getMedia().getName()));
                                        } else {
                                            iv_play.setImageDrawable(getResources().getDrawable(
                                                    R.drawable.stop));
                                            tv_play.setText("Stop\n" + alert.getMedia().getName());
                                            Trackers.addTracking(getActivity(), Trackers.ALERT_PLAY);
                                            audioStreamer.start();
                                        }
                                        super.onPostExecute(result);
                                    }
                                }

                                @Override
                                protected void onPreExecute() {

                                    Utils.showProgress(getActivity());
                                    super.onPreExecute();
                                }

                            }.execute();

                            // The engagement call is sent at once, without waiting for the player,
                            // and its reply is ignored.
                            WebServiceCall wCall = WebServiceAlert.addEngagement(
                                    OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),
                                    alert.getId_alert(), 12);

                            WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
                                    new WebServiceDelegate() {

                                        @Override
                                        public void showProgressDialog() {

                                        }

                                        @Override
                                        public void hideProgressDialog() {

                                        }

                                        @Override
                                        public void receive(WebServiceResult result) {

                                        }
                                    }, wCall);
                            asynctask.execute();
                        } else {
                            // AUD plays through the same shared player as live radio, while VID
                            // and EXT open the URL in a ViewerFragment. Any other value opens
                            // nothing, yet the engagement below is still recorded.
                            switch (replayType) {
                                case "AUD":

                                    new AsyncTask<Void, Void, String>() {

                                        @Override
                                        protected String doInBackground(Void... params) {
                                            if (audioStreamer == null) {
                                                audioStreamer = MediaPlayer.create(context,
                                                        Uri.parse(alert.getPlayURL()));
                                            }
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(String result) {

                                            Utils.hideProgress(getActivity());
                                            if (audioStreamer != null) {
                                                if (audioStreamer.isPlaying()) {
                                                    audioStreamer.pause();
                                                    iv_play.setImageDrawable(getResources().getDrawable(
                                                            R.drawable.play));
                                                    tv_play.setText((alert.isFinished() ? "Reécouter\n"
                                                            + alert.getMedia().getName() : "Ecouter\n"
                                                            + alert.getMedia().getName()));
                                                } else {
                                                    iv_play.setImageDrawable(getResources().getDrawable(
                                                            R.drawable.stop));
                                                    tv_play.setText("Stop\n"
                                                            + alert.getMedia().getName());
                                                    Trackers.addTracking(getActivity(), Trackers.ALERT_PLAY);
                                                    audioStreamer.start();
                                                }

                                                super.onPostExecute(result);
                                            }
                                        }

                                        @Override
                                        protected void onPreExecute() {
                                            Utils.showProgress(getActivity());
                                            super.onPreExecute();
                                        }

                                    }.execute();

                                    break;

                                case "VID":
                                    ViewerFragment viewerFragment1 = new ViewerFragment();
                                    viewerFragment1.setUrl(alert.getPlayURL());
                                    ((NavigationActivity) getActivity()).startStackedAddFragment(viewerFragment1);
                                    break;

                                case "EXT":
                                    viewerFragment1 = new ViewerFragment();
                                    viewerFragment1.setUrl(alert.getPlayURL());
                                    ((NavigationActivity) getActivity()).startStackedAddFragment(viewerFragment1);
                                    break;
                            }

                            WebServiceCall wCall = WebServiceAlert.addEngagement(
                                    OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),
                                    alert.getId_alert(), 13);

                            WebServiceAsyncTask asynctask = new WebServiceAsyncTask(
                                    new WebServiceDelegate() {

                                        @Override
                                        public void showProgressDialog() {

                                        }

                                        @Override
                                        public void hideProgressDialog() {

                                        }

                                        @Override
                                        public void receive(WebServiceResult result) {

                                        }
                                    }, wCall);
                            asynctask.execute();
                        }
                    }

                }
            });
        } else {

            // GONE, unlike the INVISIBLE used in loadContent, so the row's space collapses when
            // there is no URL at all.
            ll_play.setVisibility(View.GONE);
        }

    }

    /** recall **/

    public void openRecallPopup(String message) {
        // Shows a dialog built from alert_recall_popup, with an in-app choice, a calendar choice
        // and ANNULER. The in-app choice sets the alarm at once. The calendar choice first checks
        // the permission and, if it is missing, leaves the popup open so setCalendar_perm can
        // replay the click. Each successful choice closes the popup and disarms shouldaddrecall.
        final AlertDialog alertDialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_recall_popup, null);
        builder.setView(view).setNegativeButton("ANNULER", null);
        alertDialog = builder.show();

        TextView tv_mess=(TextView)view.findViewById(R.id.alert_recall_popup_mess);
        if(!message.equals("")){
        	tv_mess.setText(message);
        }
        Button rdv_inapp = (Button) view.findViewById(R.id.alert_recall_popup_rdvinapp);
        rdv_inapp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Trackers.addTracking(context, Trackers.ALERT_INAPP_CALLBACK);
                scheduleInternRecall(true);
                alertDialog.dismiss();
                shouldaddrecall = false;

            }

        });

        // Kept in the field so setCalendar_perm can call performClick on it after the permission
        // reply.
        rdv_cal = (Button) view.findViewById(R.id.alert_recall_popup_rdvcalen);
        rdv_cal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                calendar_perm = askCalendarPermission();
                if (calendar_perm) {
                    scheduleAgendaRecall();
                    alertDialog.dismiss();
                    shouldaddrecall = false;
                }
            }

        });
        // The dialog has no message of its own (the text is in the custom layout), so there may
        // be no message view to centre.
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        if (messageText != null) messageText.setGravity(Gravity.CENTER);
        alertDialog.show();
    }

    /**
     * Opens the system event editor for the alert once the time slot is worked out, or shows the
     * impossible-schedule dialog when the slot has already started.
     */
    @SuppressWarnings("deprecation")
    private void scheduleAgendaRecall() {
        Trackers.addTracking(context, Trackers.ALERT_CALENDAR_CALLBACK);

        Calendar beginTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        // Without a usable program id (the text null, or a string comparing at or below "0"), the
        // event starts at the alert date and lasts one hour. With a program, the alert's day is
        // kept and the hours and minutes come from the program's start and end. For example, an
        // alert on 5 March with a program from 20:30 to 21:15 gives 5 March 20:30 to 21:15.
        if (alert.getProgram().getIdProgram().equals("null")
                || alert.getProgram().getIdProgram().compareTo("0") <= 0) {

            beginTime.setTime(alert.getAlert_date().getTime());
            Calendar cal = Calendar.getInstance();
            cal.setTime(beginTime.getTime());
            cal.add(Calendar.HOUR, 1);
            endTime.setTime(cal.getTime());
        } else {

            beginTime.setTime(alert.getAlert_date().getTime());
            endTime.setTime(alert.getAlert_date().getTime());
            Calendar cal = alert.getProgram().getStartTime(Calendar.getInstance());
            beginTime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            beginTime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));

            cal = alert.getProgram().getEndTime(Calendar.getInstance());
            endTime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            endTime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));

        }

        // A start time that has already passed shows the impossible-schedule dialog instead of
        // opening the editor.
        if (beginTime.getTime().getTime() < System.currentTimeMillis()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.intern_recall_impossible_schedule_description)
                    .setTitle(R.string.intern_recall_impossible_schedule_title)
                    .setPositiveButton("OK", null).show();
        } else {
            // From API 14 the CalendarContract extras are used, with a default-method reminder 5
            // minutes before. Older versions use the plain event extras and turn a missing
            // calendar app into a toast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                Intent intent = new Intent(Intent.ACTION_EDIT).setData(Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                        .putExtra(Reminders.METHOD, Reminders.METHOD_DEFAULT)
                        .putExtra(Reminders.MINUTES, 5).putExtra(Events.HAS_ALARM, 1)
                        .putExtra(Events.TITLE, alert.getStar().getFullname())
                        .putExtra(Events.EVENT_LOCATION, alert.getMedia().getName());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", beginTime.getTimeInMillis());
                intent.putExtra("endTime", endTime.getTimeInMillis());
                intent.putExtra("hasAlarm", true);
                intent.putExtra("eventLocation", alert.getMedia().getName());
                intent.putExtra("title", alert.getStar().getFullname());

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Utils.ToastActivity(context, "Aucun agenda n'est disponible.");
                }
            }
        }
    }

    /**
     * Runs on the UI thread through runOnUiThread and creates a dialog only when none is showing,
     * so a second call while one is visible adds nothing. It needs an attached activity.
     */
    private void showProgress() {
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress == null || !progress.isShowing()) {
                    progress = ProgressDialog.show(getActivity(), "", "Loading...");
                }
            }
        });
    }

    /**
     * Any error while dismissing, including progress still being null, is caught and ignored.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Throwable th) {
                }
            }
        });
    }

    /**
     * Asks getThank again. When the reply holds a nothank object, the origin icon is set up to
     * explain why the user received the alert. The origin field picks the text: 1 names the star,
     * 2 the program, and 12 both, with each name linking to its detail screen. It reads
     * motheralert, so it must run after that field is set.
     */
    private void isFollow() {

        WebServiceCall webServiceCall = WebServiceAlert.getThank(""
                + OnAirApplication.getAccount(context).getUser().getIdMember(), alert);

        new WebServiceAsyncTask(new WebServiceDelegate() {

            @Override
            public void showProgressDialog() {
                showProgress();

            }

            @Override
            public void receive(WebServiceResult result) {
                if (result.isStatusOK()) {
                    if (result.getQuery().getJSONObject("nothank") != null) {

                        final MyJSONObject thank = result.getQuery().getJSONObject("nothank");

                        String string, origine;
                        Spannable span = new SpannableString("");

                        // A one-element array lets the span handlers reach the origin dialog,
                        // which is only created when the icon is tapped.
                        final AlertDialog[] dialog = new AlertDialog[1];

                        ForegroundColorSpan color_orange = new ForegroundColorSpan(getResources().getColor(
                                R.color.onair_orange));

                        ForegroundColorSpan color_red = new ForegroundColorSpan(getResources().getColor(
                                R.color.onair_red));

                        // The same program-then-media lookup as the program row, except that it
                        // closes the origin dialog before pushing the program screen.
                        ClickableSpan click_program = new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                new WebServiceAsyncTask(new WebServiceDelegate() {

                                    @Override
                                    public void showProgressDialog() {

                                    }

                                    @Override
                                    public void hideProgressDialog() {

                                    }

                                    @Override
                                    public void receive(WebServiceResult result) {
                                        if (result.isStatusOK()) {
                                            final Program program = new Program(result.getQuery());

                                            new WebServiceAsyncTask(
                                                    new WebServiceDelegate() {
                                                        @Override
                                                        public void showProgressDialog() {

                                                        }

                                                        @Override
                                                        public void hideProgressDialog() {

                                                        }

                                                        @Override
                                                        public void receive(WebServiceResult result) {
                                                            if (result.isStatusOK()) {
                                                                ProgramDetailFragment program_fragment = new ProgramDetailFragment();
                                                                Media media = new Media(result.getQuery());
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("extra_program",
                                                                        program.getStringForExtra());
                                                                bundle.putString("extra_media",
                                                                        media.getStringForExtra());
                                                                program_fragment.setArguments(bundle);
                                                                dialog[0].dismiss();
                                                                getNavigationActivity().startStackedFragment(
                                                                        program_fragment);
                                                            }
                                                        }
                                                    }, WebServiceMedia.getMedia(result.getQuery().getInt(
                                                    "id_media"))).execute();

                                        }
                                    }
                                }, WebServiceProgram.getProgram(Integer.valueOf(alert.getProgram()
                                        .getIdProgram()))).execute();
                            }
                        };

                        // Loads the star by its numeric id. On failure it shows a toast and
                        // returns, leaving the dialog open.
                        ClickableSpan click_star = new ClickableSpan() {

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                new WebServiceAsyncTask(new WebServiceDelegate() {

                                    @Override
                                    public void showProgressDialog() {

                                    }

                                    @Override
                                    public void hideProgressDialog() {

                                    }

                                    @Override
                                    public void receive(WebServiceResult result) {
                                        if (!result.isStatusOK()) {
                                            Utils.ToastActivity(context, result.getErrorMessage(context));
                                            return;
                                        }
                                        Bundle bundle = new Bundle();
                                        StarDetailFragment star_fragment = new StarDetailFragment();
                                        bundle.putString("extra_star", new Star(result.getQuery().getJSONObject(
                                                "star")).getStringForExtra());
                                        star_fragment.setArguments(bundle);
                                        dialog[0].dismiss();
                                        getNavigationActivity().startStackedFragment(star_fragment);

                                    }
                                }, WebServiceStars.getStar(Integer.valueOf(alert.getStar().getIdStar())))
                                        .execute();
                            }
                        };

                        // For origin 12 the program link is orange and the star link red. Any
                        // other origin value leaves the span empty, yet the icon below is still
                        // made visible.
                        if (thank.getString("origin").equals("1")) {
                            origine = motheralert.getStar().getFullname();
                            string = String.format("Vous avez reçu cette alerte car vous êtes abonné à %s",
                                    origine);

                            span = new SpannableString(string);
                            // Bounds come from the first occurrence of the name. The fixed prefix
                            // "Vous avez reçu cette alerte car vous êtes abonné à " is 51
                            // characters long, so the name starts at 51.
                            int start = string.indexOf(origine);
                            int end = start + origine.length();
                            span.setSpan(click_star, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(color_orange, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else if (thank.getString("origin").equals("2")) {
                            origine = motheralert.getProgram().getName();
                            string = String.format("Vous avez reçu cette alerte car vous êtes abonné à %s",
                                    origine);
                            span = new SpannableString(string);

                            int start = string.indexOf(origine);
                            int end = start + origine.length();
                            span.setSpan(click_program, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(color_orange, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (thank.getString("origin").equals("12")) {
                            origine = motheralert.getProgram().getName();
                            String origine2 = motheralert.getStar().getFullname();
                            string = String.format(
                                    "Vous avez reçu cette alerte car vous êtes abonné à %s et à %s", origine,
                                    origine2);

                            span = new SpannableString(string);
                            int start = string.indexOf(origine);
                            int end = start + origine.length();

                            span.setSpan(click_program, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(color_orange, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            start = string.indexOf(origine2);
                            end = start + origine2.length();

                            span.setSpan(click_star, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(color_red, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Within this class the icon becomes visible only here; loadContent hides
                        // it for reposts.
                        iv_origine.setVisibility(View.VISIBLE);
                        // A final copy, because the click listener must capture an effectively
                        // final value.
                        final Spannable span_text = span;

                        iv_origine.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                                TextView textView = new TextView(context);
                                int padding = 30;
                                textView.setPadding(padding, padding, padding, padding);
                                textView.setLayoutParams(new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));

                                textView.setText(span_text);
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                                builder.setView(textView);

                                // The dialog title reads "<star> sur <media>", taken from the
                                // displayed alert rather than motheralert.
                                builder.setTitle(String.format("%s sur %s", alert.getStar().getFullname(),
                                        alert.getMedia().getName()));
                                dialog[0] = builder.create();
                                dialog[0].show();

                            }
                        });

                    }

                }

            }

            @Override
            public void hideProgressDialog() {
                hideProgress();

            }
        }, webServiceCall).execute();
    }

    /**
     * Wraps base in a div with grey text colour 757575 for HTML display.
     */
    @SuppressWarnings("deprecation")
    private String getHTML(String base) {
        String string = "<div style=\"color:#757575;\">" + base + "</div>";

        return string;

    }

    /**
     * Sets a one-shot RTC alarm at the program's start time, or at the alert date when there is no
     * program. The alarm broadcasts the com.dramelio.internrecall action carrying the alert id,
     * alert type 1 and the recall notification text.
     */
    private void scheduleInternRecall(boolean shouldDisplayAlertPopup) {

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar beginTime = Calendar.getInstance();

        // Uses the same program-id test as scheduleAgendaRecall, but only a start time is needed
        // here, so no end time is computed.
        if (alert.getProgram().getIdProgram().equals("null")
                || alert.getProgram().getIdProgram().compareTo("0") <= 0) {

            beginTime.setTime(alert.getAlert_date().getTime());

        } else {

            beginTime.setTime(alert.getAlert_date().getTime());
            Calendar cal = alert.getProgram().getStartTime(Calendar.getInstance());
            beginTime.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
            beginTime.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        }

        // An alarm time that has already passed shows the impossible-schedule dialog, and no alarm
        // is set.
        if (beginTime.getTime().getTime() < System.currentTimeMillis()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.intern_recall_impossible_schedule_description)
                    .setTitle(R.string.intern_recall_impossible_schedule_title)
                    .setPositiveButton("OK", null).show();
        } else {
            Intent intent = new Intent("com.dramelio.internrecall");
            intent.putExtra(Constants.ALERT_ID_EXTRA_INTENT, alert.getId_alert());
            intent.putExtra(LaunchNotifActivity.EXTRA_ALERT_TYPE, 1);
            intent.putExtra(Constants.ALERT_DESC_EXTRA_INTENT, alert.getRecallNotificationDescription());

            // Using the alert id as the request code keeps the alarms of different alerts apart,
            // and AlarmManager.set replaces an earlier alarm that has an equal PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alert.getId_alert(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Log.d("LOG_RECALL_TIME3", "recall time :" + beginTime.getTime().getTime());
            // RTC rather than RTC_WAKEUP, so a sleeping device receives the broadcast when it next
            // wakes.
            alarmMgr.set(AlarmManager.RTC, beginTime.getTime().getTime(), pendingIntent);
            if (shouldDisplayAlertPopup) {
                Utils.ToastActivity(context, context.getResources().getString(
                        R.string.intern_recall_validation_description));
            }
        }
    }

    /**
     * Must be called before the fragment is shown, because onCreateView dismisses the fragment
     * without an alert.
     */
    public void setAlert(Alert alert) {
        this.alert = alert;

    }

    /**
     * Called by ObservingService for THANK_ADD, and the data argument is ignored. It adds one to
     * the count, so 3 becomes "Voir (4)", then reloadContent redraws everything with the new
     * count.
     */
    @Override
    public void update(Observable observable, Object data) {
        alert.setNbThank(alert.getNbThank() + 1);
        tv_thank_number.setVisibility(View.VISIBLE);
        tv_thank_number.setText(String.format("Voir (%s)", alert.getNbThank()));

        reloadContent();
    }

    /**
     * A playing stream is stopped, and the player, playing or paused, is released when the
     * fragment detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (audioStreamer != null) {
            if (audioStreamer.isPlaying()) {
                audioStreamer.stop();
            }
            audioStreamer.release();
        }

    }

    /**
     * Returns false when no player was ever created.
     */
    public boolean isAudioPlaying() {
        if (audioStreamer != null) return audioStreamer.isPlaying();
        return false;
    }

    public Alert getAlert() {
        return alert;
    }

    /**
     * Returns true at once below API 23 or when READ_CALENDAR is already granted. Otherwise it
     * shows an explanation whose OK button requests the permission with
     * NavigationActivity.PERMISSION_CALENDAR, and returns false. setCalendar_perm can then replay
     * the calendar click.
     */
    private boolean askCalendarPermission() {
        boolean bool = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setTitle("Calendrier")
                        .setMessage(
                                "Pour ajouter une interview à votre agenda, vous devez autoriser onAir à accéder à votre calendrier")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(context,
                                        new String[]{Manifest.permission.READ_CALENDAR},
                                        NavigationActivity.PERMISSION_CALENDAR);
                            }
                        });
                builder.create().show();
                bool = false;
            }
        }
        return bool;
    }

    /**
     * Passing true clicks the popup's calendar button again, which rechecks the permission and
     * schedules the event. rdv_cal must already be set by openRecallPopup.
     */
    public void setCalendar_perm(boolean calendar_perm) {
        this.calendar_perm = calendar_perm;
        if (calendar_perm) rdv_cal.performClick();

    }

    /**
     * The receiver named in the share chooser's PendingIntent; it walks the extras' key set and
     * acts on none of them. It is a public static nested class so it can be instantiated without a
     * fragment instance.
     */
    public static class BroadcastTest extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            for (String key : bundle.keySet()) {
                // do nothing
            }

        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("mcis://star")) {
                Fragment fragment = new StarDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("extra_star", motheralert.getStar().getStringForExtra());
                fragment.setArguments(bundle);
                if (getNavigationActivity() instanceof NavigationActivity) {
                    NavigationActivity nav = getNavigationActivity();
                    nav.startStackedFragment(fragment);
                }

            }
            if (url.equals("mcis://program")) {
                Fragment fragment = new ProgramDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("extra_program", motheralert.getProgram().getStringForExtra());
                // The media extra is added only when the primary alert has a media.
                if (motheralert.getMedia() != null) {
                    bundle.putString("extra_media", motheralert.getMedia().getStringForExtra());
                }
                fragment.setArguments(bundle);
                if (getNavigationActivity() instanceof NavigationActivity) {
                    NavigationActivity nav = getNavigationActivity();
                    nav.startStackedFragment(fragment);
                }
            }

            return true;

        }

    }

    /**
     * Undoes what onCreateView set up: it stops listening for THANK_ADD and clears the star title
     * from the navigation bar.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObservingService.getInstance().removeObserver(THANK_ADD, this);
        getNavigationActivity().unsetStartTitle();
    }

    /**
     * Pushes the verbatim screen, then records the VERBATIM_OPEN_VERBATIMS tracking event.
     */
    private void startVerbatim(Verbatim verbatim) {
        VerbatimDetailFragment verbatimDetailFragment = new VerbatimDetailFragment();
        verbatimDetailFragment.setVerbatim(verbatim);
        ((NavigationActivity) getActivity()).startStackedFragment(verbatimDetailFragment);
        Trackers.addTracking(context, Trackers.VERBATIM_OPEN_VERBATIMS);
    }


}
