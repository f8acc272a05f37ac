/*
 * Star picker that adds three alert flows on top of the inherited star list. A plain tap opens
 * AlertPlace with the star serialized into its arguments. When a missing program is set, a tap
 * instead builds an alert for that program's media, program and next air time and goes straight to
 * confirmation. When DataHolder holds a pending nextAlert, set by accepting the snackbar offer
 * shown while lastAlert exists, the tapped star is added to that alert, which is then confirmed.
 * After a missing-program post, missingProgramPosted finds this screen again and asks about
 * guests.
 */
package com.dramelio.ihm.postalert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.MissingProgram;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.ihm.feedback.StarModifySuggestFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.ihm.stars.StarsListFragment;
import com.dramelio.dramelio.R;
import com.dramelio.webservice.entities.WebServiceStars;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlertStarListFragment extends StarsListFragment implements SearchChangeListener, AdapterView.OnItemClickListener {


    /**
     * Program the alert flow is for; null selects the plain AlertPlace flow. Search results copy
     * it, so the flow survives a search.
     */
    private MissingProgram missingProgram;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        getNavigationActivity().setSearchlistener(this);


        // A missing-program flow keeps whatever subtitle is already set.
        if (missingProgram == null) {
            getNavigationActivity().setSubtitle("Alerter");
        }
        // Opens the search field at once so a star name can be typed.
        MenuItemCompat.expandActionView(getNavigationActivity().getSearchItem());

        getNavigationActivity().setHelpMmenuTarget("http://android.help.example/#les-alertes");

        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater2.inflate(R.layout.postalert_star_list, null, false);
        // Footer button leads to a star suggestion screen.
        list.addFooterView(footerView);
        list.setOnItemClickListener(this);
        Button button = (Button) (footerView.findViewById(R.id.postalert_footer_button));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StarModifySuggestFragment fragment = new StarModifySuggestFragment();
                getNavigationActivity().startStackedFragment(fragment);

            }
        });

        return view;
    }

    @Override
    public void onSearchChange(String word) {
    }

    @Override
    public void onSearchSubmit(String word) {
        // Search results open in a new stacked instance, which keeps the missing program.
        AlertStarListFragment aFragment = new AlertStarListFragment();
        aFragment.setWebServiceCall(WebServiceStars.getStarByName(word, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
        aFragment.missingProgram = missingProgram;
        getNavigationActivity().startStackedFragment(aFragment);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long
            id) {

        Fragment fragment;
        Star choose = list.getAdapter().getData().get(position);
        // A pending nextAlert takes priority over the missing program. Only the snackbar action in
        // onViewCreated sets it.
        if (DataHolder.getInstance().nextAlert == null) {
            if (missingProgram == null) {
                fragment = new AlertPlace();
                Bundle bundle = new Bundle();
                // Same extra_star key that AlertPlace parses back into a Star.
                bundle.putString("extra_star", choose.getStringForExtra());
                fragment.setArguments(bundle);
            } else {
                Alert alert = new Alert();
                alert.setStar(choose);
                Media media = new Media();
                media.setIdMedia(String.valueOf(missingProgram.getId_media()));
                alert.setMedia(media);
                alert.setUser(OnAirApplication.getAccount(getContext()).getUser());
                Program program = new Program();
                program.setIdProgram(String.valueOf(missingProgram.getId_program()));
                alert.setProgram(program);
                alert.setItw(true);
                String date_string = missingProgram.getDatetime_next_program();
                // The next air time is parsed as yyyy-MM-dd HH:mm:ss in the device's default time
                // zone. If parsing fails, the stack trace is printed and the alert still goes to
                // confirmation without setAlert_date being called.
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
                try {
                    Date date = s.parse(date_string);
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    alert.setAlert_date(c);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                PostAlertConfirmFragment postAlertConfirmFragment = new PostAlertConfirmFragment();
                // A new alert has no comment; the missing program goes along with it to
                // confirmation.
                postAlertConfirmFragment.setAlert(alert, null);
                postAlertConfirmFragment.setMissingProgram(missingProgram);
                fragment = postAlertConfirmFragment;
            }
        } else {
            fragment = new PostAlertConfirmFragment();
            // The pending alert gets the star and keeps its own comment. Clearing nextAlert
            // afterwards sends the next tap down the normal path again.
            DataHolder.getInstance().nextAlert.setStar(choose);
            ((PostAlertConfirmFragment) fragment).setAlert(DataHolder.getInstance().nextAlert, DataHolder.getInstance().nextAlert.getComment());
            DataHolder.getInstance().nextAlert = null;
        }
        getNavigationActivity().startStackedFragment(fragment);
    }

    /**
     * The first call, while the field is null, only stores the program. Any later call also stores
     * it and asks about guests: yes just dismisses the dialog, leaving this list open for another
     * pick, and no selects the Agenda média navigation item.
     */
    public void setMissingProgram(MissingProgram missingProgram) {
        if (this.missingProgram == null) {
            this.missingProgram = missingProgram;
        } else {
            this.missingProgram = missingProgram;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Alerte Flash");
            builder.setMessage("Souhaitez-vous ajouter des invités ?");
            builder.setPositiveButton("Oui", null);

            builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getNavigationActivity().selectItem("Agenda média");
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public MissingProgram getMissingProgram() {
        return missingProgram;
    }

    /**
     * After a post for a missing program: the star list that started it holds the same program
     * and is left at the root once the back stack is popped. Once that pop has run, it gets the
     * updated object, so it asks about guests, and becomes the current screen.
     */
    public static void missingProgramPosted(final NavigationActivity nav, final MissingProgram missingProgram) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Scans every fragment the activity's manager holds; null entries simply fail the
                // instanceof test.
                for (Fragment fragment : nav.getSupportFragmentManager().getFragments()) {
                    // The match is by object identity with the same MissingProgram, so only a
                    // screen holding that exact object qualifies. Passing the same object back
                    // still reaches the dialog branch, because the field is already non-null.
                    if (fragment instanceof AlertStarListFragment && fragment.isAdded() && ((AlertStarListFragment) fragment).getMissingProgram() == missingProgram) {
                        ((AlertStarListFragment) fragment).setMissingProgram(missingProgram);
                        nav.setFragmentEnCours(fragment);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            // A set lastAlert triggers an offer to add another star to it. Any dismissal,
            // including one after the action, clears lastAlert, so the offer shows only once.
            if (DataHolder.getInstance().lastAlert != null) {
                Snackbar snackbar = Snackbar.make(list, "Souhaitez-vous ajouter une personnalité à cette alerte ?", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.onair_pink));
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.setCallback(new Snackbar.Callback(){
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        DataHolder.getInstance().lastAlert = null;
                    }
                });
                snackbar.setAction("Oui", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The copy keeps the alert, since onDismissed only nulls lastAlert. The
                        // next star tap in onItemClick then adds that star to the alert.
                        DataHolder.getInstance().nextAlert = DataHolder.getInstance().lastAlert;
                        Toast toast = Toast.makeText(getActivity(), "Sélectionnez la personnalité à ajouter", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
                snackbar.show();
            }
        }
    }
}
