/*
 * Presents the two kinds of alert the user can post about the stored Alert's star: with or without
 * an interview. French labels are built from the star's sex, the time left until the alert date
 * and the star's category. The Alert is set once through Instanciate and read in onCreateView.
 * Either button records the choice on that same Alert with setItw and stacks a
 * PostAlertConfirmFragment built from it.
 */
package com.dramelio.ihm.postalert;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dramelio.entities.Alert;
import com.dramelio.entities.Category;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fragment de choix de type d'alerte
 */
public class PostAlertTypeFragment extends CustomFragment {

    private static final String ALERT_EXTRA = "ALERT_EXTRA";

    private Alert alert;

    /**
     * Stores the alert straight in the new fragment's field rather than in arguments. onCreateView
     * reads it, so the fragment only works when created through this method.
     */
    public static Fragment Instanciate(Alert alert){
        PostAlertTypeFragment f = new PostAlertTypeFragment();
        f.alert = alert;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.post_alert_type, container, false);
        this.getNavigationActivity().setSubtitle("Type d'alerte");


        final Button itw =(Button) v.findViewById(R.id.postalert_type_button_interview);
        final Button noitw =(Button) v.findViewById(R.id.postalert_type_button_nointerview);
        final TextView txtitw = (TextView) v.findViewById(R.id.postalert_type_text_interview);
        final TextView notxtitw = (TextView) v.findViewById(R.id.postalert_type_text_nointerview);

        final String article;
        final String suffixe;
        final String verbe;
        // Any value other than "M" uses the feminine forms: pronoun "elle" and suffix "e" for
        // agreement in the texts.
        if(alert.getStar().getSexe().equals("M")){
            suffixe ="";
            article="il";
        }
        else{
            suffixe = "e";
            article="elle";
        }
        // Uses the future "sera" when the alert date is more than 240 seconds (4 minutes) ahead.
        // An alert 10 minutes away gives 600 > 240, so "sera". Alerts 3 minutes ahead or already
        // past give "est".
        if((alert.getAlert_date().getTimeInMillis()- Calendar.getInstance(Locale.getDefault()).getTimeInMillis())/1000>(60*4)){
            verbe="sera";
        }else{
            verbe="est";
        }


        itw.setText(Html.fromHtml(getResources().getString(R.string.postalert_type_button_yes,alert.getStar().getFullname(),suffixe,verbe)));
        txtitw.setText(getResources().getString(R.string.postalert_type_text_yes,article,suffixe,verbe));

        // The no-interview button always uses the present "est", whatever verbe holds.
        noitw.setText(Html.fromHtml(getResources().getString(R.string.postalert_type_button_no,alert.getStar().getFullname(),suffixe,"est")));

        // A star with no category is treated as politique, which has no case below and so gets the
        // generic "other" text.
        Category cate;
        if(alert.getStar().getCategory()==null)
            cate =Category.politique;
        else
            cate =alert.getStar().getCategory();


        String cat;
        switch (cate) {
            case musique:
                cat = getResources().getString(R.string.postalert_type_text_no_musique,article,suffixe,verbe);
                break;
            case cinema:
                cat = getResources().getString(R.string.postalert_type_text_no_cine,article,suffixe,verbe);
                break;
            case sport:
                cat = getResources().getString(R.string.postalert_type_text_no_sport,article,suffixe,verbe);
                break;
            case media:
                cat = getResources().getString(R.string.postalert_type_text_no_media, article, suffixe, verbe);
                break;
            default:
                cat = getResources().getString(R.string.postalert_type_text_no_other,article,suffixe,verbe);
                break;
        }

        // The category text starts with the pronoun, so it is capitalized for display as a
        // sentence.
        notxtitw.setText(Utils.capitalize(cat));

        itw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PostAlertConfirmFragment f =new PostAlertConfirmFragment();
                // Both buttons set the interview flag on the shared Alert before handing it on,
                // with null as the second setAlert argument.
                alert.setItw(true);
                f.setAlert(alert,null);

                getNavigationActivity().startStackedFragment(f);
            }
        });
        noitw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostAlertConfirmFragment f =new PostAlertConfirmFragment();
                alert.setItw(false);
                f.setAlert(alert,null);
                getNavigationActivity().startStackedFragment(f);
            }
        });
        return v;
    }
}
