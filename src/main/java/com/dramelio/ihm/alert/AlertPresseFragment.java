/*
 * Shows one press alert and lets the user act on it. onResume fetches the alert by id if none was
 * set, then loadContent looks up the views, fills them from the alert field and attaches
 * listeners. The title, read button and picture open the article and report an engagement. The
 * info icon opens a dialog linking to the poster, the star photo opens the star's detail, and the
 * share row sends a text. When the alert's id differs from its primary id, the original alert is
 * also fetched into motheralert. All listeners read the shared alert field when they run, so it
 * must be set before loadContent.
 */
package com.dramelio.ihm.alert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Member;
import com.dramelio.entities.Star;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.CustomButton;
import com.dramelio.ihm.PicassoLoader;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.dramelio.webservice.entities.WebServiceStars;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

@SuppressLint("NewApi")
public class AlertPresseFragment extends CustomFragment implements Observer {

    /**
     * Only read when no alert was set, and then sent as text, so the default goes out as "-1".
     */
    private int id_alert = -1;
    /**
     * The alert on screen, given through setAlert or filled by the fetch in onResume.
     */
    private Alert alert;
    /**
     * The alert at this alert's primary id, stored so the click spans built after the second
     * request can reach it later.
     */
    private Alert motheralert;
    private DownloadImageView image_star;
    private DownloadImageView image_media;
    private TextView tv_media;
    /**
     * Dialog owned by showProgress and hideProgress; null until showProgress first runs.
     */
    private ProgressDialog progress;
    private TextView tv_date;
    private TextView tv_title;
    private ImageView iv_origine;
    private ImageView iv_infos;
    private ImageView picture;
    private LinearLayout ll_share;
    private CustomButton read;

    @Override
    public void onResume() {
        super.onResume();

        // A null alert means only an id was given, so the press-type alert is fetched for the
        // current member; otherwise the views are filled at once.
        if (this.alert == null) {
            new WebServiceAsyncTask(new WebServiceDelegate() {

                @Override
                public void showProgressDialog() {
                    Utils.showProgress(context);
                }

                @Override
                public void receive(WebServiceResult result) {

                    // A screen left before the answer has no view to fill; it fetches again
                    // when it is shown anew.
                    if (result.isStatusOK() && getView() != null) {
                        alert = Alert.fromJsonObject(result.getQuery());
                        // The media gets the alert's call type before any content is drawn from
                        // it.
                        alert.getMedia().setTypeAlert(alert.getCallType());
                        loadContent();
                    }

                }

                @Override
                public void hideProgressDialog() {
                    Utils.hideProgress(context);
                }
            }, WebServiceAlert.getAlertWithIdWithType(String.valueOf(id_alert), String.valueOf(Alert.TYPE_PRESSE), OnAirApplication.getAccount(context).getUser().getIdMember())).execute();

        } else {
            loadContent();
        }
    }

    /**
     * Call this or setAlert before the fragment resumes; with only an id, onResume fetches the
     * alert.
     */
    public void setId_alert(int id_alert) {
        this.id_alert = id_alert;
    }

    /**
     * Setting the alert here skips the fetch in onResume.
     */
    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; views are looked up in loadContent once the view exists.
        View view = inflater.inflate(R.layout.alert_detail_presse, container, false);

        return view;
    }

    /**
     * Rebuilds the alert's text with buildText(false) before drawing the views again.
     */
    private void reloadContent() {
        alert.buildText(false);
        loadContent();
    }

    /**
     * Needs a non-null alert and an attached view; the views are found again on each call, so it
     * also works after the view is recreated.
     */
    private void loadContent() {
        view = getView();

        image_star = (DownloadImageView) view.findViewById(R.id.alert_detail_thumb_star);
        image_media = (DownloadImageView) view.findViewById(R.id.alert_detail_thumb_media);
        tv_media = (TextView) view.findViewById(R.id.alert_detail_media);

        tv_date = (TextView) view.findViewById(R.id.alerte_detail_presse_date);
        tv_title = (TextView) view.findViewById(R.id.alerte_detail_presse_title);
        ll_share = (LinearLayout) view.findViewById(R.id.alert_detail_share);
        iv_infos = (ImageView) view.findViewById(R.id.alert_detail_infos);
        iv_origine = (ImageView) view.findViewById(R.id.alert_detail_mark);

        picture = (ImageView) view.findViewById(R.id.alerte_detail_presse_picture);
        read = (CustomButton) view.findViewById(R.id.read_article);

        // The star's name becomes the activity title until onDestroyView clears it.
        getNavigationActivity().setStarTitle(alert.getStar().getFullname());

        String data = alert.getMedia().getName();
        // A media named "X" gives the text "sur X".
        tv_media.setText(String.format("sur %s", data));

        BaseImageLoader.getInstance(getActivity()).DisplayImage(alert.getMedia().getLogo(), image_media, false);
        ImageLoaderStar.getInstance(getActivity()).DisplayImage(alert.getStar().getPhoto(), image_star, true);

        // One listener shared by the title, the read button and the picture: it stacks a viewer on
        // the article URL, then posts an engagement with code 11, shows no progress and ignores
        // the answer.
        OnClickListener openArticleListener = new OnClickListener() {

            @Override
            public void onClick(View v) {

                ViewerFragment viewerFragment = new ViewerFragment();
                viewerFragment.setUrl(alert.getArticle_URL());
                ((NavigationActivity) getActivity()).startStackedAddFragment(viewerFragment);
                WebServiceCall wCall = WebServiceAlert.addEngagement(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), alert.getId_alert(), 11);
                new WebServiceAsyncTask(new WebServiceDelegate() {

                    @Override
                    public void showProgressDialog() {

                    }

                    @Override
                    public void hideProgressDialog() {

                    }

                    @Override
                    public void receive(WebServiceResult result) {

                    }

                }, wCall).execute();
            }
        };
        tv_title.setText(alert.getTitle());
        tv_title.setOnClickListener(openArticleListener);
        read.setOnClickListener(openArticleListener);

        // The picture is loaded only for a non-empty URL, and a failed load hides it, so no empty
        // frame stays on screen.
        if (alert.getPicture_URL().length() > 0) {
            PicassoLoader.getInstance().getPicassoDownloader().load(alert.getPicture_URL()).into(picture, new Callback() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    picture.setVisibility(View.GONE);

                }
            });
            picture.setOnClickListener(openArticleListener);
        } else {
            picture.setVisibility(View.GONE);
        }

        // The quoted prefix is literal text; the day, spelled-out month and year follow in the
        // default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'Publié le 'dd MMMM yyyy", Locale.getDefault());
        tv_date.setText(simpleDateFormat.format(alert.getAlert_date().getTime()));

        iv_infos.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A one-slot array lets the span's callback reach the dialog, which is created
                // later and must be a final capture.
                final AlertDialog[] dialog = new AlertDialog[1];

                String origine = alert.getUser().getPseudo();
                String string = String.format("Alerte postée par %s\nle %s\ndiffusée à %s membres", origine, alert.getAlertPureDateStringPublish(),
                        alert.getNbView());
                Spannable span = new SpannableString(string);
                // The red, clickable range is the pseudo's first occurrence. With pseudo "bob",
                // the prefix "Alerte postée par " is 18 characters, so start is 18 and end is 21.
                int start = string.indexOf(origine);
                int end = start + origine.length();
                ForegroundColorSpan color_red = new ForegroundColorSpan(getResources().getColor(R.color.onair_red));

                ClickableSpan click_Member = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                        // Tapping the name fetches the member. On success the dialog closes and
                        // the member's detail is stacked; a failure does nothing.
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
                                    fragment.setMember(new Member(result.getQuery().getJSONObject("user")));

                                    dialog[0].dismiss();
                                    getNavigationActivity().startStackedFragment(fragment);
                                }
                            }
                        }, WebServiceMembers.getMember(alert.getUser().getIdMember())).execute();
                    }
                };
                span.setSpan(click_Member, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                span.setSpan(color_red, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                // Without LinkMovementMethod the ClickableSpan would get no taps.
                TextView textView = new TextView(context);
                int padding = 30;
                textView.setPadding(padding, padding, padding, padding);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setText(span);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setView(textView);
                // Stored before show so the member callback can dismiss this dialog.
                dialog[0] = builder.create();
                dialog[0].show();

            }
        });

        // A primary id different from the alert's own id marks it as taken from another alert. The
        // origin mark is hidden, keeping its space, and the alert at the primary id is fetched.
        if (alert.getId_alert() != alert.getPrimaryid()) {

            iv_origine.setVisibility(View.INVISIBLE);
            new WebServiceAsyncTask(new WebServiceDelegate() {

                @Override
                public void showProgressDialog() {
                    Utils.showProgress(context);
                }

                @Override
                public void hideProgressDialog() {
                    Utils.hideProgress(context);
                }

                @Override
                public void receive(WebServiceResult result) {
                    if (result.isStatusOK()) {

                        // Kept in a field because the click spans below read it when tapped, not
                        // now.
                        motheralert = Alert.fromJsonObject(result.getQuery());

                        ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.onair_orange));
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

                        // The explain string gets the original poster's pseudo, then the
                        // original's added date as dd/MM/yyyy and its time as HH:mm.
                        if (motheralert != null) {
                            String string = String.format(context.getResources().getString(R.string.alert_detail_oops_explain),
                                    motheralert.getUser().getPseudo(), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(motheralert
                                            .getAdded_date().getTime()), new SimpleDateFormat("HH:mm", Locale.getDefault()).format(motheralert
                                            .getAdded_date().getTime()));
                            Spannable span = new SpannableString(string);

                            // The poster span covers the pseudo's first occurrence in the
                            // formatted text.
                            int start = string.indexOf(motheralert.getUser().getPseudo());
                            int end = start + motheralert.getUser().getPseudo().length();
                            span.setSpan(click, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            ClickableSpan clickOoops = new ClickableSpan() {

                                @Override
                                public void onClick(View widget) {

                                    AlertPresseFragment fragment = new AlertPresseFragment();
                                    fragment.setAlert(motheralert);
                                    getNavigationActivity().startStackedFragment(fragment);

                                }

                                @Override
                                public void updateDrawState(TextPaint ds) {

                                }

                            };

                            // The second span runs from one character past the pseudo to the end.
                            // For a pseudo ending at 10 in a 40-character text, it covers 11 to
                            // 40, and tapping there stacks this screen for the original alert.
                            span.setSpan(clickOoops, end + 1, span.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                            span.setSpan(color, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            span.setSpan(bold, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        }

                    }
                }
            }, WebServiceAlert.getAlertWithId("" + alert.getPrimaryid(), OnAirApplication.getAccount(context).getUser().getIdMember())).execute();
        }

        // Tapping the star photo fetches the star's info and stacks its detail, passing the star
        // serialized under "extra_star"; an error shows as a toast.
        image_star.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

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
                        if (result.isStatusOK()) {
                            Bundle bundle = new Bundle();
                            StarDetailFragment fragment = new StarDetailFragment();
                            bundle.putString("extra_star", new Star(result.getQuery().getJSONObject("star")).getStringForExtra());
                            fragment.setArguments(bundle);
                            getNavigationActivity().startStackedFragment(fragment);

                        } else {
                            Utils.ToastActivity(getActivity(), result.getErrorMessage(getActivity()));
                        }
                    }
                }, WebServiceStars.getInfoStar(alert.getStar())).execute();
            }
        });

        // Sharing builds plain text with the star's name, the media name and the article URL. It
        // opens a chooser and records an ALERT_SHARE tracking event.
        ll_share.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                String body = "Grâce à l’app gratuite onAir, j’ai découvert un article sur " + alert.getStar().getFullname() + " à lire dans "
                        + alert.getMedia().getName() + ". " + alert.getArticle_URL();
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "onAir");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sharingIntent, "Partager"));
                Trackers.addTracking(getActivity(), Trackers.ALERT_SHARE);
            }
        });
    }

    /**
     * Runs on the UI thread and opens a dialog only if none is showing, so repeated calls do not
     * stack dialogs.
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
     * Any error while dismissing, including a null dialog, is swallowed.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                }
                catch (Throwable tr) {
                    // ignored
                }
            }
        });
    }

    /**
     * Clears the star title set in loadContent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getNavigationActivity().unsetStartTitle();
    }

    @Override
    public void update(Observable observable, Object data) {

    }

}
