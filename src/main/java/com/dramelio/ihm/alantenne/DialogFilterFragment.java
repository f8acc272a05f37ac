/*
 * Shows a dialog of eleven category rows, where a check image marks each selected category, and
 * turns the selection into a dash-separated string of category ids. When the dialog is built,
 * showFilter parses the string given through setFilter into visible checks. Tapping a row flips
 * its check through setCheck, and the reset button hides every check. The OK button reads the
 * checks back through buildFilter and sends the result to the FilterListener, or to the host
 * NavigationActivity when there is none. The activity is then told whether any filter is active.
 */
package com.dramelio.ihm.alantenne;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dramelio.entities.Category;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;

/**
 * Must be hosted by a NavigationActivity, because the OK handler always casts getActivity() to it
 * to set the active flag.
 */
public class DialogFilterFragment extends DialogFragment {

    public static final String TAG = "DialogFilterFragment";
    private ImageView iv_check_politique;
    private ImageView iv_check_business;
    private ImageView iv_check_media;
    private ImageView iv_check_arts;
    private ImageView iv_check_religion;
    private ImageView iv_check_sciences;
    private ImageView iv_check_sports;
    private ImageView iv_check_cinema;
    private ImageView iv_check_humour;
    private ImageView iv_check_people;
    private ImageView iv_check_musique;
    /**
     * Set only through setFilterListener, and null when that was never called.
     */
    private FilterListener filterListener;
    /**
     * Set through setFilter before the dialog is created, since onCreateDialog passes it straight
     * to showFilter. setFilter also keeps it in the arguments, from which a dialog the system
     * recreated gets it back.
     */
    private String filter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView
        // below.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_filter, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Must run before showFilter and before any click handler can fire, since it fills the
        // iv_check fields that both of them read.
        getChecks(view);
        view.findViewById(R.id.but_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                String f = buildFilter();
                // A dialog the system recreated has no listener: the filter is then only stored on
                // the host activity, for the next feed it loads.
                if (filterListener != null) {
                    filterListener.filterGO(f);
                } else {
                    ((NavigationActivity)getActivity()).setFilter(f);
                }
                // An empty string means no check was visible, so the activity marks the filter as
                // inactive; any id makes it active.
                if (f.equals("")) {
                    ((NavigationActivity)getActivity()).setFilterActive(false);
                } else {
                    ((NavigationActivity)getActivity()).setFilterActive(true);
                }
            }
        });
        // Reset only hides the checks; nothing is sent to the listener or the activity until OK is
        // pressed.
        view.findViewById(R.id.but_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_check_politique.setVisibility(View.GONE);
                iv_check_business.setVisibility(View.GONE);
                iv_check_media.setVisibility(View.GONE);
                iv_check_arts.setVisibility(View.GONE);
                iv_check_religion.setVisibility(View.GONE);
                iv_check_sciences.setVisibility(View.GONE);
                iv_check_sports.setVisibility(View.GONE);
                iv_check_cinema.setVisibility(View.GONE);
                iv_check_humour.setVisibility(View.GONE);
                iv_check_people.setVisibility(View.GONE);
                iv_check_musique.setVisibility(View.GONE);
            }
        });
        if (filter == null) {
            filter = getArguments().getString("filter");
        }
        // Only turns checks on; a check not named in the string keeps whatever visibility the
        // inflated layout gives it.
        showFilter(filter);
        builder.setView(view);
        return builder.create();
    }

    /**
     * Walks the checks in a fixed order (politique, business, media, arts, religion, sciences,
     * sports, cinema, humour, people, musique) and appends the Category id of each visible one,
     * with a dash before every id but the first. With politique and sports checked, the result is
     * politique's id, a dash, then sports' id; with none checked it is the empty string. Only
     * VISIBLE counts, so an INVISIBLE check is read as unchecked.
     */
    private String buildFilter() {
        String f = "";
        if (iv_check_politique.getVisibility() == View.VISIBLE) {
            // An empty f means no id has been written yet, so this id needs no dash before it.
            if (f.equals(""))
                f += Category.politique.getId();
            else
                f += "-" + Category.politique.getId();
        }
        if (iv_check_business.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.business.getId();
            else
                f += "-" + Category.business.getId();
        }
        if (iv_check_media.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.media.getId();
            else
                f += "-" + Category.media.getId();
        }
        if (iv_check_arts.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.art.getId();
            else
                f += "-" + Category.art.getId();
        }
        if (iv_check_religion.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.religion.getId();
            else
                f += "-" + Category.religion.getId();
        }
        if (iv_check_sciences.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.science.getId();
            else
                f += "-" + Category.science.getId();
        }
        if (iv_check_sports.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.sport.getId();
            else
                f += "-" + Category.sport.getId();
        }
        if (iv_check_cinema.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.cinema.getId();
            else
                f += "-" + Category.cinema.getId();
        }
        if (iv_check_humour.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.humour.getId();
            else
                f += "-" + Category.humour.getId();
        }
        if (iv_check_people.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.people.getId();
            else
                f += "-" + Category.people.getId();
        }
        if (iv_check_musique.getVisibility() == View.VISIBLE) {
            if (f.equals(""))
                f += Category.musique.getId();
            else
                f += "-" + Category.musique.getId();
        }
        return f;
    }

    /**
     * Cuts the string at each dash and shows the check for every piece. For "1-6", the loop takes
     * "1" and leaves "6", which has no dash, so the loop ends and the last call handles "6";
     * politique and sports end up visible. An empty string reaches showCheck once as "" and shows
     * nothing.
     */
    private void showFilter(String filter) {
        int tiret = filter.indexOf("-");
        while (tiret != -1) {
            String id = filter.substring(0, tiret);
            filter = filter.substring(tiret + 1);
            tiret = filter.indexOf("-");
            showCheck(id);
        }
        // The text after the last dash, or the whole string when it has no dash, is never handled
        // inside the loop, so it is checked here.
        showCheck(filter);
    }

    /**
     * Maps an id string to its check image with literal cases, kept separately from the Category
     * ids that buildFilter writes. Ids with no case, the empty string among them, fall to default
     * and change nothing.
     */
    private void showCheck(String id) {
        switch (id) {
            case "1" :
                iv_check_politique.setVisibility(View.VISIBLE);
                break;
            case "2" :
                iv_check_business.setVisibility(View.VISIBLE);
                break;
            case "3" :
                iv_check_arts.setVisibility(View.VISIBLE);
                break;
            case "4" :
                iv_check_religion.setVisibility(View.VISIBLE);
                break;
            case "5" :
                iv_check_sciences.setVisibility(View.VISIBLE);
                break;
            case "6" :
                iv_check_sports.setVisibility(View.VISIBLE);
                break;
            case "7" :
                iv_check_media.setVisibility(View.VISIBLE);
                break;
            case "8" :
                iv_check_cinema.setVisibility(View.VISIBLE);
                break;
            case "9" :
                iv_check_people.setVisibility(View.VISIBLE);
                break;
            case "10" :
                iv_check_musique.setVisibility(View.VISIBLE);
                break;
            case "11" :
                iv_check_humour.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Actions effectuées lors d'un clic sur une checkbox
     */
    public void setCheck(ImageView check) {
        // GONE becomes VISIBLE; any other state, VISIBLE or INVISIBLE, becomes GONE.
        if (check.getVisibility() == View.GONE)
            check.setVisibility(View.VISIBLE);
        else
            check.setVisibility(View.GONE);
    }

    /**
     * Récupération des checkbox et éléments de la vue
     */
    public void getChecks(View view) {
        iv_check_politique = view.findViewById(R.id.check_politique);
        iv_check_business = view.findViewById(R.id.check_business);
        iv_check_media = view.findViewById(R.id.check_media);
        iv_check_arts = view.findViewById(R.id.check_arts);
        iv_check_religion = view.findViewById(R.id.check_religion);
        iv_check_sciences = view.findViewById(R.id.check_science);
        iv_check_sports = view.findViewById(R.id.check_sport);
        iv_check_cinema = view.findViewById(R.id.check_cinema);
        iv_check_humour = view.findViewById(R.id.check_humour);
        iv_check_people = view.findViewById(R.id.check_people);
        iv_check_musique = view.findViewById(R.id.check_musique);
        // Each row, not the check image itself, takes the tap and flips only its own check; rows
        // and checks pair one to one.
        view.findViewById(R.id.ll_politique).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_politique);
            }
        });
        view.findViewById(R.id.ll_business).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_business);
            }
        });
        view.findViewById(R.id.ll_medias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_media);
            }
        });
        view.findViewById(R.id.ll_arts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_arts);
            }
        });
        view.findViewById(R.id.ll_religion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_religion);
            }
        });
        view.findViewById(R.id.ll_science).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_sciences);
            }
        });
        view.findViewById(R.id.ll_sport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_sports);
            }
        });
        view.findViewById(R.id.ll_cinema).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_cinema);
            }
        });
        view.findViewById(R.id.ll_humour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_humour);
            }
        });
        view.findViewById(R.id.ll_people).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_people);
            }
        });
        view.findViewById(R.id.ll_musique).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCheck(iv_check_musique);
            }
        });
    }

    /**
     * Must be called before OK is pressed for filterGO to receive the result instead of the
     * activity's setFilter.
     */
    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Receives the string built on OK: dash-separated category ids, or the empty string when
     * nothing is checked.
     */
    public interface FilterListener {
        public void filterGO(String filter);
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // A new Bundle replaces any earlier arguments, so only the last filter passed here is kept
        // for a recreated dialog.
        Bundle arguments = new Bundle();
        arguments.putString("filter", filter);
        setArguments(arguments);
    }
}
