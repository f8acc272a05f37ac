/*
 * Shows one local alert's details: title, place, start and end time, practical information and
 * picture. It also wires the actions on them: directions, booking link, poster info, sharing and a
 * calendar reminder. When `fake` is true it is a preview instead: those actions are not wired, and
 * a validate button posts the alert. `onResume` takes the alert handed in through `setAlert`, or
 * fetches it by the id from `setId_alert`. It then builds `start_date` and `end_date` and calls
 * `loadContent`, which fills the already inflated view and ends with `showPicture`. One of the two
 * setters must therefore be called before the fragment resumes. The fields `alert`, `start_date`,
 * `end_date` and `now` are shared between resume, the layout code and the click handlers.
 */
package com.dramelio.ihm.locales;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.AlertLocal;
import com.dramelio.entities.Member;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.alert.ViewerFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.DialogComLocal;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.DateFormat;
import com.dramelio.utils.StringUtils;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.squareup.picasso.Callback;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class AlertLocaleFragment extends CustomFragment implements Observer{

    /**
     * Alert being shown; stays null until `setAlert` is called or the fetch in `onResume`
     * succeeds, and every later step reads it.
     */
    private AlertLocal alert;
    private CustomButton infos,validate;
    private LinearLayout ll_share;
    private LinearLayout ll_rappel;
    private TextView tv_title;
    private TextView tv_location;
    private TextView tv_date;
    private TextView tv_endhour;
    private TextView tv_description;
    private TextView tv_itinéraire;
    private ImageView iv_infos;
    private ImageView iv_origine;
    /**
     * Id sent to the server when no alert was handed in; it stays -1 if `setId_alert` was never
     * called.
     */
    private int id_alert = -1;
    /**
     * `end_date` is null when the alert has no end date; the reminder click then fills it with the
     * start plus two hours.
     */
    private Calendar start_date,end_date;

    private boolean shouldaddrecall = false;
    private Calendar now; // get 'now' time
    private ImageView picture;

    /**
     * Preview switch: when true, no action listeners are wired, the validate button is shown and
     * posts the alert, and the picture comes from `bitmap` instead of the network.
     */
    public boolean fake = false;
    /**
     * Picture used only in preview mode; on validate it is encoded into `alert.picture` as a PNG
     * data URI.
     */
    public Bitmap bitmap;

    /**
     * Runs on every resume, so `now` is refreshed and the content rebuilt each time; once an alert
     * has been fetched, later resumes reuse it without a new request.
     */
    @Override
    public void onResume() {
        super.onResume();
        now = Calendar.getInstance();

        if(alert == null){
            // Fetches the alert only when none was handed in. The second argument is the alert
            // type sent with the id.
            new WebServiceAsyncTask(new WebServiceDelegate() {
                @Override
                public void showProgressDialog() {
                    Utils.showProgress(context);
                }

                @Override
                public void receive(WebServiceResult result) {
                    // On a failed status nothing is filled in, so the screen keeps its layout
                    // defaults.
                    if (result.isStatusOK()){
                        alert = AlertLocal.buildAlert(result.getQuery());
                        start_date = Calendar.getInstance();
                        end_date = Calendar.getInstance();
                        start_date.setTime(DateFormat.StringToDate(alert.start_date));
                        if (StringUtils.isNotNull(alert.end_date)){
                            end_date.setTime(DateFormat.StringToDate(alert.end_date));
                        } else {
                            // The missing end date is set to null so that the later `isNotNull`
                            // checks in `loadContent` all take the no-end branch together with the
                            // null `end_date`.
                            alert.end_date = null;
                            end_date = null;
                        }
                        loadContent();
                    }
                }

                @Override
                public void hideProgressDialog() {
                    Utils.hideProgress(context);

                }
            },WebServiceAlert.getAlertWithIdWithType(String.valueOf(id_alert),String.valueOf(
                    Alert.TYPE_LOCAL),OnAirApplication.getAccount(context).getUser().getIdMember())).execute();
        }else {
            // Same date setup as the fetch branch, for an alert supplied through `setAlert`.
            start_date = Calendar.getInstance();
            end_date = Calendar.getInstance();
            start_date.setTime(DateFormat.StringToDate(alert.start_date));
            if (StringUtils.isNotNull(alert.end_date)){
                end_date.setTime(DateFormat.StringToDate(alert.end_date));
            } else {
                alert.end_date = null;
                end_date = null;
            }
            loadContent();
        }
    }

    public void setId_alert(int id_alert){
        this.id_alert = id_alert;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Only inflates the layout; the views are filled in `loadContent` once the alert is known,
       // because it may arrive asynchronously after this returns.
       return inflater.inflate(R.layout.alert_detail_local, container, false);
    }


    /**
     * Needs `alert`, `start_date` and a live view. Only the first entry of `ids_star` and of
     * `ids_place` is read, so both arrays must be non-empty.
     */
    private void loadContent(){
        tv_title = (TextView) getView().findViewById(R.id.alerte_detail_title);
        tv_location = (TextView) getView().findViewById(R.id.alerte_detail_text);
        tv_endhour = (TextView) getView().findViewById(R.id.end_hour);
        tv_description = (TextView) getView().findViewById(R.id.description);
        tv_date = (TextView) getView().findViewById(R.id.alert_detail_date);
        tv_itinéraire = (TextView) getView().findViewById(R.id.itinéraire);
        ll_share = (LinearLayout) getView().findViewById(R.id.alert_detail_share);
        ll_rappel = (LinearLayout) getView().findViewById(R.id.alert_detail_rappel);
        iv_infos = (ImageView) getView().findViewById(R.id.alert_detail_infos);
        iv_origine = (ImageView) getView().findViewById(R.id.alert_detail_mark);
        picture = (ImageView) getView().findViewById(R.id.alerte_detail_presse_picture);
        infos = (CustomButton) getView().findViewById(R.id.plus_infos);
        validate = (CustomButton) getView().findViewById(R.id.validate);

        // The underline flag is ORed into the existing flags so that the directions label looks
        // like a link without losing other paint settings.
        tv_itinéraire.setPaintFlags(tv_itinéraire.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        getNavigationActivity().setStarTitle(alert.ids_star[0].name);
        tv_title.setText(alert.name);
        if (StringUtils.isNotNull(alert.end_date)) {
            tv_endhour.setVisibility(View.VISIBLE);
            // Safe to read `end_date` here: a non-null `alert.end_date` means `onResume` set it.
            tv_endhour.setText(String.format("fin à %s", DateFormat.HourToString(end_date.getTime())));
        } else
            tv_endhour.setVisibility(View.GONE);
        // The city goes on a line above the place name only when it exists and differs from the
        // name. For example, city "Lyon" with name "Halle" gives two lines, while name "Lyon"
        // gives just "Lyon".
        if (StringUtils.isNotNull(alert.ids_place[0].place.city) && ! alert.ids_place[0].place.city.equals(alert.ids_place[0].place.name))
            tv_location.setText(String.format("%s\n%s", alert.ids_place[0].place.city, alert.ids_place[0].place.name));
        else
            tv_location.setText(alert.ids_place[0].place.name);
        if (StringUtils.isNotNull(alert.pratical_informations)){
            tv_description.setText(alert.pratical_informations);
        }else {
            tv_description.setVisibility(View.GONE);
        }

        if (! fake) {
            tv_itinéraire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a Google Maps navigation URI from the place's latitude and longitude;
                    // pinning the package keeps the intent to the Maps app, and the
                    // `resolveActivity` check shows a toast instead of failing when the app is
                    // absent.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + alert.ids_place[0].place.latitude + "," + alert.ids_place[0].place.longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    } else {
                        Toast.makeText(getActivity(), "Google Maps n'est pas installé", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Without a booking URL the button becomes INVISIBLE, so it keeps its space in the
            // layout.
            if (StringUtils.isNotNull(alert.booking_URL)) {
                infos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ouvre l'URL de réservation dans la WebView
                        ViewerFragment viewerFragment = new ViewerFragment();
                        viewerFragment.setUrl(alert.booking_URL);
                        ((NavigationActivity) getActivity()).startStackedAddFragment(viewerFragment);
                    }
                });
            } else {
                infos.setVisibility(View.INVISIBLE);
            }
            // Opens a dialog naming the poster, the added date and the view count, with the
            // poster's pseudo tappable to open their profile.
            iv_infos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A one-element array lets the span's callback, created earlier, dismiss the
                    // dialog built afterwards; the slot is filled before the dialog is shown, so
                    // before any tap.
                    final AlertDialog[] dialog = new AlertDialog[1];

                    String origine = alert.Member.getPseudo();
                    String string = String.format("Alerte postée par %s\nle %s\ndiffusée à %s membres", origine, alert.added_date, alert.nbView);
                    Spannable span = new SpannableString(string);
                    // The span bounds cover exactly the pseudo. For example, with pseudo "bob"
                    // after "Alerte postée par " (18 characters), start is 18 and end is 21.
                    final int start = string.indexOf(origine);
                    final int end = start + origine.length();
                    final ForegroundColorSpan color_red = new ForegroundColorSpan(getResources().getColor(R.color.onair_red));

                    // Removes the default link underline and keeps only the red colour. A tap
                    // fetches the member, then closes the dialog before pushing the member's
                    // detail screen.
                    ClickableSpan click_Member = new ClickableSpan() {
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
                                        MemberDetailFragment fragment = new MemberDetailFragment();
                                        Member member = new Member(result.getQuery().getJSONObject("user"));
                                        fragment.setMember(member);
                                        dialog[0].dismiss();
                                        getNavigationActivity().startStackedFragment(fragment);
                                    }
                                }
                            },WebServiceMembers.getMember(alert.Member.getIdMember())).execute();

                        }
                    };
                    // Both spans share the same range, so the clickable area and the red text
                    // match.
                    span.setSpan(click_Member, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    span.setSpan(color_red, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    TextView textView = new TextView(context);
                    textView.setPadding(30, 30, 30, 30);
                    textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setText(span);

                    // Without `LinkMovementMethod` the `TextView` would not pass taps to the
                    // `ClickableSpan`.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    b.setView(textView);
                    dialog[0] = b.create();
                    dialog[0].show();
                }
            });


            // Share first asks the server for the share text (the "tweet" field), then opens the
            // system chooser and records a share tracking event.
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new WebServiceAsyncTask(new WebServiceDelegate() {
                        @Override
                        public void showProgressDialog() {

                        }

                        @Override
                        public void hideProgressDialog() {

                        }

                        @Override
                        public void receive(WebServiceResult result) {
                            // Create the text message with a string
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "onAir");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, result.getQuery().optString("tweet"));
                            startActivity(Intent.createChooser(sharingIntent, "Partager"));

                            Trackers.addTracking(getActivity(),Trackers.ALERT_SHARE);

                        }
                    },WebServiceAlert.getTweetAlert(alert.id_alert,OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),Alert.TYPE_LOCAL)).execute();
                }
            });

            // `now` is taken at resume, so an event that starts while the screen is open still
            // offers a reminder until the next resume.
            if (now.after(start_date)) { // l'événement a déjà commencé : pas de rappel possible
                ll_rappel.setVisibility(View.INVISIBLE);
            } else { // sinon on peut ajouter un rappel dans l'agenda
                ll_rappel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the calendar's event editor pre-filled with the title,
                        // description, displayed location and start/end times in epoch
                        // milliseconds.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("title", alert.name + " " + alert.ids_star[0].name);
                        intent.putExtra("description", alert.pratical_informations);

                        intent.putExtra("eventLocation", tv_location.getText()); // texte concernant le lieu
                        intent.putExtra("beginTime", start_date.getTime().getTime());
                        if (end_date != null) {
                            intent.putExtra("endTime", end_date.getTime().getTime());
                        } else {
                            // With no end date, the end is set to the start plus two hours (for
                            // example, 20:00 gives 22:00) and kept in the field, so later clicks
                            // reuse it.
                            end_date = (Calendar) start_date.clone();
                            end_date.add(Calendar.HOUR, 2);
                            intent.putExtra("endTime", end_date.getTime().getTime());
                        }
                        startActivity(intent);

                    }
                });

            }


        }else{
            validate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no bitmap, the alert is posted with whatever `picture` value it already
                    // holds.
                    if (bitmap != null){
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] b = stream.toByteArray();
                        alert.picture = "data:image/png;base64,"+Base64.encodeToString(b, Base64.DEFAULT);
                    }

                    new WebServiceAsyncTask(new WebServiceDelegate() {
                        @Override
                        public void showProgressDialog() {
                            Utils.showProgress(getActivity());
                        }

                        @Override
                        public void hideProgressDialog() {
                            Utils.hideProgress(getActivity());
                        }

                        @Override
                        public void receive(WebServiceResult result) {
                            // On success the server returns the new `id_alert` and an
                            // `auth_comment` flag; "1" opens the comment dialog for that id, and
                            // anything else confirms with a toast and leaves the posting flow.
                            if (result.isStatusOK()) {
                                String id_alert = result.getQuery().getString("id_alert");
                                if (result.getQuery().getString("auth_comment").equals("1")) {
                                    DialogComLocal dialogCom = new DialogComLocal();
                                    Bundle args = new Bundle();
                                    args.putString("id_alert",id_alert);
                                    dialogCom.setArguments(args);
                                    dialogCom.show(getFragmentManager(), "DialogCom");
                                } else {
                                    Utils.ToastActivity(getActivity(), R.string.postalert_confirm_toast);
                                    // A null name with `POP_BACK_STACK_INCLUSIVE` pops every entry
                                    // of the activity's back stack.
                                    getNavigationActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                }

                            } else {
                                Utils.ToastActivity(getActivity(), result.getErrorMessage(getNavigationActivity()));
                            }

                        }
                    },WebServiceAlert.postAlertLocale(getUser().getIdMember(), alert)).execute();

                }
            });
            validate.setVisibility(View.VISIBLE);
        }

        showPicture();


        // Formats the start in the device locale as a date line, then a time line, for example "le
        // 05 mars" over "20:30".
        SimpleDateFormat dateFormat = new SimpleDateFormat("'le 'dd MMMM'\n'HH:mm", Locale.getDefault());
        tv_date.setText(dateFormat.format(start_date.getTime()));
    }
    /**
     * In normal mode the picture is loaded by URL into the view with fit and centre-crop, and the
     * view is hidden on error or when the URL is empty. In preview mode the local bitmap is shown,
     * or the view is hidden without one. `alert.picture` must be non-null in normal mode, since
     * its length is read.
     */
    private void showPicture(){
        if (!fake) {
            if (alert.picture.length() > 0) {
                PicassoLoader.getInstance().getPicassoDownloader().load(alert.picture).fit().centerCrop().into(picture, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {
                        picture.setVisibility(View.GONE);
                    }
                });
            } else
                picture.setVisibility(View.GONE);
        } else {
            if (bitmap != null)
                picture.setImageBitmap(bitmap);
            else
                picture.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the star title that `loadContent` set on the activity.
        getNavigationActivity().unsetStartTitle();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * An alert set before the fragment resumes makes `onResume` skip the fetch.
     */
    public void setAlert(AlertLocal alert){
        this.alert = alert;
    }
}
