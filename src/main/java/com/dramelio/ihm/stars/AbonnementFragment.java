/*
 * Shows a member's subscription to one star and lets them change it: follow or unfollow, the
 * incognito and media options, and a five-step local alert perimeter on a slider. setStar must be
 * called before the view is created, because onViewCreated and most handlers read star without a
 * null check. onViewCreated wires the listeners, then getInfosAreas turns the stored city place id
 * into four area names through Google place details, and only after that getPerimeterStar loads
 * the saved perimeter and moves the slider. Server calls go through WebServiceAsyncTask, and setUI
 * redraws the screen from the shared follow, incognito and media fields.
 */
package com.dramelio.ihm.stars;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Category;
import com.dramelio.entities.Star;
import com.dramelio.entities.Trackers;
import com.dramelio.ihm.members.MembersListFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.StringUtils;
import com.dramelio.utils.autocomplete.PlaceDetails;
import com.dramelio.utils.autocomplete.Predictions;
import com.dramelio.utils.autocomplete.RetroFitGoogle;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceStars;

import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AbonnementFragment extends Fragment {
    /**
     * Set through setStar; its name, sex, category, id and alive flag drive every text and call
     * here.
     */
    private Star star;
    private TextView tv_check;
    private TextView tv_see_abonnees;
    private TextView tv_incognito;
    private TextView tv_media;
    private TextView tv_click_abo;
    private TextView tv_city, tv_area, tv_dpt, tv_region, tv_country;

    private ImageView iv_check;
    private ImageView iv_incognito;
    private ImageView iv_media;
    private DiscreteSeekBar slider;
    /**
     * Starts true until setFollow says otherwise; updateFollow reads it to choose between
     * unsubscribe (true) and subscribe (false).
     */
    private boolean follow = true;
    private boolean incognito;
    /**
     * One name per slider step, using the slider value as the index: 0 city, 1 department, 2
     * region, 3 country (filled by getInfosAreas) and 4 the world label (set in onCreate).
     */
    private String areas[] = new String[5];
    private boolean media;
    /**
     * Mirrors the ABO_ALERTE_PRESSE preference; setUI reloads it before calling updateAlert.
     */
    private boolean alert;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the last slot is a fixed label, so it can be filled before any place lookup
        // answers.
        areas[4] = getResources().getString(R.string.world);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the container argument is not used.
        View root = View.inflate(getActivity(), R.layout.star_abonnement, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_check = (ImageView) view.findViewById(R.id.check_abonnement);
        iv_incognito = (ImageView) view.findViewById(R.id.check_incognito);
        iv_media = (ImageView) view.findViewById(R.id.check_media);
        tv_check = (TextView) view.findViewById(R.id.text_abonnement);
        tv_see_abonnees = (TextView) view.findViewById(R.id.see_abonnement);
        tv_incognito = (TextView) view.findViewById(R.id.text_incognito);
        tv_media = (TextView) view.findViewById(R.id.text_media);
        tv_click_abo = (TextView) view.findViewById(R.id.click_abon);
        tv_city = (TextView) view.findViewById(R.id.city);
        tv_dpt = (TextView) view.findViewById(R.id.dpt);
        tv_region = (TextView) view.findViewById(R.id.region);
        tv_country = (TextView) view.findViewById(R.id.country);

        // One button both subscribes and unsubscribes; updateFollow picks the call from the
        // current follow value.
        tv_click_abo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateFollow();
            }
        });

        tv_see_abonnees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The members list is fed by the star's fans call and stacked on the host, which
                // is cast to NavigationActivity.
                MembersListFragment membersFragment = new MembersListFragment();
                membersFragment.setWebServiceCall(WebServiceStars.getFriendStar(star));
                ((NavigationActivity) getActivity()).startStackedFragment(membersFragment);
                Trackers.addTracking(getActivity(), Trackers.STAR_SEE_FANS);
            }
        });

        iv_incognito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While following, the option is flipped and followStar is re-sent at once;
                // otherwise the user is asked to subscribe first.
                if (follow) {
                    incognito = !incognito;
                    updateIncognito();
                    follow = false; // updateFollow re-sends followStar with the new flags
                    updateFollow();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                            .setMessage(getResources().getString(R.string.star_ask_register, star.getFullname()))
                            .setTitle(android.R.string.dialog_alert_title)
                            .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    incognito = !incognito;
                                    updateIncognito();
                                    // This routes to updateFollow with follow still false, so the
                                    // subscription is sent with the flag just flipped.
                                    tv_click_abo.performClick();
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                // Answering no leaves the flags and the subscription unchanged.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                }
            }
        });

        iv_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the incognito icon, applied to the media flag.
                if (follow) {
                    media = !media;
                    updateMedia();
                    follow = false; // updateFollow re-sends followStar with the new flags
                    updateFollow();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder
                            .setMessage(getResources().getString(R.string.star_ask_register, star.getFullname()))
                            .setTitle(android.R.string.dialog_alert_title)
                            .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    media = !media;
                                    updateMedia();
                                    tv_click_abo.performClick();
                                }
                            })
                            .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();
                }
            }
        });

        slider = (DiscreteSeekBar) view.findViewById(R.id.slider);
        tv_area = (TextView) view.findViewById(R.id.text_area);
        // A star that is not alive gets no alert perimeter controls.
        if (!star.isAlive()) {
            slider.setVisibility(View.GONE);
            tv_area.setVisibility(View.GONE);
        }

        slider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Slider value to scope: 0 city, 1 department, 2 region, 3 country, 4 anywhere.
                switch (value) {
                    case 0:
                        tv_area.setText(String.format(Locale.getDefault(), "Vous recevez une alerte quand %s sera en représentation publique dans votre ville.", star.getFullname()));
                        break;
                    case 1:
                        tv_area.setText(String.format(Locale.getDefault(), "Vous recevez une alerte quand %s sera en représentation publique dans votre département.",star.getFullname()));
                        break;
                    case 2:
                        tv_area.setText(String.format(Locale.getDefault(), "Vous recevez une alerte quand %s sera en représentation publique dans votre région.",star.getFullname()));
                        break;
                    case 3:
                        tv_area.setText(String.format(Locale.getDefault(), "Vous recevez une alerte quand %s sera en représentation publique dans votre pays.", star.getFullname()));
                        break;
                    case 4:
                        tv_area.setText(String.format(Locale.getDefault(), "Vous recevez une alerte quand %s sera en représentation publique quel que soit le lieu", star.getFullname()));
                        break;
                    default:
                        break;
                }
                // fromUser is not checked, so every reported progress change, whatever its source,
                // sends the perimeter to the server.
                sendPerimeter();
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        getInfosAreas();

        setUI(follow);
    }

    /**
     * Sends the perimeter as five semicolon-separated slots, one per slider step, filling only the
     * slot for the chosen step. Steps 0 to 3 first turn the area name into a Google place id
     * through the autocomplete service. Step 4 needs no lookup and sends a fixed string whose last
     * slot is true.
     */
    private void sendPerimeter() {
        // Captured now because the answer arrives later, when the slider may already have moved.
        final int sliderpos = slider.getProgress();
        if (slider.getProgress() != 4) {
            RetroFitGoogle.getService().getAutocompleteQuery(areas[slider.getProgress()]).enqueue(new Callback<Predictions>() {
                @Override
                public void onResponse(Call<Predictions> call, Response<Predictions> response) {
                    // Without a prediction (no area name yet, or an error answer) nothing is sent.
                    if (response.body() == null || response.body().getPredictions() == null || response.body().getPredictions().isEmpty())
                        return;
                    String perimeters = "";
                    // Example: sliderpos 2 with a first prediction id P builds "null;" "null;"
                    // "P;" "null;" "null", which gives null;null;P;null;null. Only the first
                    // prediction is used.
                    for (int i = 0; i < 5; i++) {
                        if (sliderpos == i) {
                            perimeters += response.body().getPredictions().get(0).place_id + ";";
                        } else {
                            if (i == 4)
                                perimeters += "null";
                            else
                                perimeters += "null;";

                        }
                    }

                    WebServiceDelegate listener = new WebServiceDelegate() {
                        @Override
                        public void showProgressDialog() {

                        }

                        @Override
                        public void hideProgressDialog() {

                        }

                        @Override
                        public void receive(WebServiceResult result) {

                        }
                    };
                    // The server answer is ignored; the delegate does nothing.
                    WebServiceAsyncTask asynctask = new WebServiceAsyncTask(listener, WebServiceStars.setPerimeter(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), star.getIdStar(), perimeters));
                    asynctask.execute();
                }

                @Override
                public void onFailure(Call<Predictions> call, Throwable t) {

                }
            });
        } else {

            WebServiceDelegate listener = new WebServiceDelegate() {
                @Override
                public void showProgressDialog() {

                }

                @Override
                public void hideProgressDialog() {

                }

                @Override
                public void receive(WebServiceResult result) {

                }
            };
            WebServiceAsyncTask asynctask = new WebServiceAsyncTask(listener, WebServiceStars.setPerimeter(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), star.getIdStar(), "null;null;null;null;true"));
            asynctask.execute();
        }

    }

    /**
     * Runs only when DataHolder holds a city place id. Without one, areas 0 to 3 stay null and
     * getPerimeterStar is never called.
     */
    private void getInfosAreas() {
        if (StringUtils.isNotNull(DataHolder.getInstance().GPID_city)) {
            RetroFitGoogle.getService().getPlaceDetails(DataHolder.getInstance().GPID_city).enqueue(new Callback<PlaceDetails>() {
                @Override
                public void onResponse(Call<PlaceDetails> call, Response<PlaceDetails> response) {
                    // Google address component types map to the steps: locality gives the city,
                    // administrative_area_level_2 the department, administrative_area_level_1 the
                    // region, and country the country.
                    areas[0] = response.body().result.getArea("locality");
                    tv_city.setText(areas[0]);
                    areas[1] = response.body().result.getArea("administrative_area_level_2");
                    tv_dpt.setText(areas[1]);
                    areas[2] = response.body().result.getArea("administrative_area_level_1");
                    tv_region.setText(areas[2]);
                    areas[3] = response.body().result.getArea("country");
                    tv_country.setText(areas[3]);

                    tv_area.setText(String.format(Locale.getDefault(), "Vous recevez une alerte quand %s sera en représentation publique dans votre ville.", star.getFullname()));
                    // Called only after the area names exist, so the slider move it causes can
                    // look up a name for the chosen step.
                    getPerimeterStar();
                }

                @Override
                public void onFailure(Call<PlaceDetails> call, Throwable t) {

                }
            });
        }
    }


    /**
     * Reads the star's saved perimeter, a semicolon string, and parses it as JSON by turning the
     * semicolons into commas and wrapping the result in brackets. The index of the first element
     * that StringUtils.isNotNull accepts becomes the slider position. With no elements it falls
     * back to the account's perimeter.
     */
    private void getPerimeterStar() {
        WebServiceDelegate listener = new WebServiceDelegate() {
            @Override
            public void showProgressDialog() {

            }

            @Override
            public void hideProgressDialog() {

            }

            @Override
            public void receive(WebServiceResult result) {
                JsonParser parser = new JsonParser();
                JsonArray star_perimeter = parser.parse("[" + result.getQuery().optString("perimeter_local_alerts").replaceAll(";", ",") + "]").getAsJsonArray();

                if (star_perimeter.size() > 0) {
                    for (int i = 0; i < star_perimeter.size(); i++) {
                        if (StringUtils.isNotNull(((star_perimeter.get(i).toString())))) {
                            slider.setProgress(i);
                            break;
                        }
                    }
                }else {
                    String perimeter = OnAirApplication.getAccount(getActivity()).getUser().perimeter;
                    if (perimeter != null) {
                        // The account perimeter counts from 1. For example "3" gives position 2,
                        // and "1" or lower ends at position 0 through the else branch.
                        int pos = Integer.parseInt(perimeter) - 1;
                        if (pos > 0) {
                            slider.setProgress(pos);
                        } else {
                            slider.setProgress(0);
                        }
                    }
                }
            }
        };
        WebServiceAsyncTask asynctask = new WebServiceAsyncTask(listener, WebServiceStars.getPerimeter(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), star.getIdStar()));
        asynctask.execute();
    }


    /**
     * Does nothing unless the member follows the star. If notifications are off it shows the
     * dialog and sends nothing. Otherwise it stores the alert flag and sends the frequency and the
     * flag to the server.
     */
    private void updateAlert() {
        if (follow) {
            if (alert){
            }
            if (!OnAirApplication.NotificationsUtils.isNotificationEnabled(getActivity())) {
                showAskNotification();
            } else {
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ABO_ALERTE_PRESSE",alert).apply();
                setTextAbo();
                WebServiceCall wCall = WebServiceStars.setParameter(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(),
                        star.getIdStar(), getFrequency().trim().replace(" ", ";"), alert);
                WebServiceAsyncTask asynctask = new WebServiceAsyncTask(new WebServiceDelegate() {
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

    private void setTextAbo(){
        if (OnAirApplication.NotificationsUtils.isNotificationEnabled(getActivity())) {
            String text = getFrequency();
            if (text.length() != 0) {
                String s = "Vous recevrez une notification récapitulant le nombre d’articles de presse reçus à" + text;
            }
            if (getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("ABO_ALERTE_PRESSE",false)) {
                String s = "Vous recevrez une notification dès qu’un article sur " + star.getFullname() + " est publié.";
            }
        }
    }

    /**
     * FQ_ALERTE_PRESSE is read as a sum of 4 for 19h, 2 for 13h and 1 for 9h, tested from the
     * largest down and prepended, so hours come out in time order. Example: 5 is 5-4=1, which
     * gives " 19h "; 13h is skipped; 1-1=0 adds 9h, which gives " 9h  19h ". A value of 0 gives an
     * empty string.
     */
    private String getFrequency() {
        int pos = getActivity().getPreferences(Context.MODE_PRIVATE).getInt("FQ_ALERTE_PRESSE", 0);
        String text = "";
        if ((pos - 4) >= 0) {
            text = text + " 19h ";
            pos = pos - 4;
        }
        if ((pos - 2) >= 0) {
            text = " 13h " + text;
            pos = pos - 2;
        }
        if ((pos - 1) >= 0) {
            text = " 9h " + text;
        }
        return text;
    }

    /**
     * Shown instead of sending alert settings while the system notifications for the app are off.
     */
    private void showAskNotification() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Attention").setMessage("Pour accéder à cette option, vous devez activer les notifications. Dans les réglages de votre Smartphone," +
                " Paramètre > Applications > onAir > Autoriser les notifications")
                .setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * The icon depends only on media, since both follow branches draw the same drawables.
     * updateTextItw then refreshes the explanation and may override the icon.
     */
    private void updateMedia() {
        if (follow) {
            if (media) {
                iv_media.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle_ok));
            } else {
                iv_media.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle));
            }
        } else {
            if (media) {
                iv_media.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle_ok));
            } else {
                iv_media.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle));
            }
        }
        updateTextItw();
    }

    private void updateIncognito() {
        if (incognito) {
            tv_incognito.setText(getResources().getString(R.string.star_incognito_explaining_on, star.getFullname()));
            iv_incognito.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle_ok));
        } else {
            tv_incognito.setText(getResources().getString(R.string.star_incognito_explaining_off, star.getFullname()));
            iv_incognito.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle));
        }
    }

    /**
     * The parameter, not the field, picks the subscribed or unsubscribed texts. Every call also
     * reloads the alert flag and runs updateAlert, so while following it re-sends the alert
     * parameters or shows the notification dialog again.
     */
    private void setUI(boolean follow) {
        if (follow) {
            iv_check.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.check_ok));
            tv_check.setText("Vous êtes abonné(e)");
            tv_click_abo.setText("Me désabonner");
        } else {
            iv_check.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.check_nok));
            tv_check.setText("Vous n'êtes pas abonné(e)");
            tv_click_abo.setText("M'abonner");
        }
        updateIncognito();
        updateMedia();
        alert = getActivity().getPreferences(Context.MODE_PRIVATE).getBoolean("ABO_ALERTE_PRESSE", false);
        updateAlert();
    }


    private void updateFollow() {
        if (!follow) {
            // Subscribes with the current incognito and media flags. The server status alone
            // decides whether follow becomes true.
            WebServiceCall wCall = WebServiceStars.followStar(star, OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), incognito, media);
            WebServiceAsyncTask asynctask = new WebServiceAsyncTask(new WebServiceDelegate() {
                @Override
                public void showProgressDialog() {

                }

                @Override
                public void hideProgressDialog() {
                }

                @Override
                public void receive(WebServiceResult result) {
                    AbonnementFragment.this.follow = result.isStatusOK();
                    setUI(result.isStatusOK());
                    // Only the E050 failure shows the server's message to the user; other failures
                    // just redraw as unsubscribed.
                    if (!result.isStatusOK() && result.getError().equals("E050")) {
                        Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }, wCall);
            asynctask.execute();
        } else {
            // Unsubscribes. follow turns false only when the call succeeds.
            WebServiceCall wCall = WebServiceStars.unFollowStar(star, OnAirApplication.getAccount(getActivity()).getUser().getIdMember());
            WebServiceAsyncTask asynctask = new WebServiceAsyncTask(new WebServiceDelegate() {
                @Override
                public void showProgressDialog() {

                }

                @Override
                public void hideProgressDialog() {
                }

                @Override
                public void receive(WebServiceResult result) {
                    follow = !result.isStatusOK();
                    // Incognito, media and the alert preference are reset whatever the status,
                    // before the screen is redrawn.
                    incognito = false;
                    media = false;
                    getActivity().getPreferences(Context.MODE_PRIVATE).edit().putBoolean("ABO_ALERTE_PRESSE", false).apply();
                    setUI(follow);
                }
            }, wCall);
            asynctask.execute();
        }
    }


    /**
     * Only stores the value; the screen shows it at the next setUI.
     */
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setStar(Star star) {
        this.star = star;
    }

    public void setIncognito(boolean incognito) {
        this.incognito = incognito;
    }

    public void setMedia(boolean media) {
        this.media = media;
    }

    /**
     * For a star that is not alive the media icon loses its click listener and is forced to the
     * unchecked drawable, overriding updateMedia.
     */
    private void updateTextItw() {
        if (!star.isAlive()) {
            iv_media.setOnClickListener(null);
            iv_media.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.abon_rouge_circle));
        }
        tv_media.setText(buildMessage());
    }

    /**
     * Chooses the pronoun and agreement suffix from the star's sex: "M" gives il with no suffix,
     * and any other value gives elle with "e". A star that is not alive gets the dead text. With
     * media on, a category clause is built into the no text. Otherwise the yes text is used.
     */
    private String buildMessage() {
        String string = "";
        String article;
        String suffixe;
        if (star.getSexe().equals("M")){
            article = "il";
            suffixe ="";
        } else {
            article = "elle";
            suffixe ="e";
        }
        if (!star.isAlive()) {
            string = getResources().getString(R.string.itw_only_explaining_dead, star.getFullname());
        } else if (media) {
            Category cate;
                // A missing category is treated as politique. politique has no case below, so it
                // takes the others text.
                if (star.getCategory() == null) {
                    cate = Category.politique;
                } else {
                    cate = star.getCategory();
                }
                String cat;
                switch (cate) {
                    case musique:
                        cat = getResources().getString(R.string.itw_only_explaining_musique, article,suffixe);
                        break;
                    case cinema:
                        cat = getResources().getString(R.string.itw_only_explaining_cine, article,suffixe);
                        break;
                    case sport:
                        // The sport and media texts take only the pronoun, and humour takes no
                        // arguments.
                        cat = getResources().getString(R.string.itw_only_explaining_sport, article);
                        break;
                    case media:
                        cat = getResources().getString(R.string.itw_only_explaining_medias, article);
                        break;
                    case humour:
                        cat = getResources().getString(R.string.itw_only_explaining_humour);
                        break;
                    default:
                        cat = getResources().getString(R.string.itw_only_explaining_others, article, suffixe);
                }
                string = getResources().getString(R.string.itw_only_explaining_no, star.getFullname(), cat ,suffixe,article);
        } else {
            string = getResources().getString(R.string.itw_only_explaining_yes, star.getFullname(),suffixe);
        }
        return string;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
