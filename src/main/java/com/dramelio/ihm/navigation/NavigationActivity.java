/*
 * Hosts the main screen: a toolbar, a navigation drawer and one content container
 * (R.id.frame_container) whose fragment is swapped as the user moves around. Drawer entries are
 * built in onCreate from two parallel resource arrays and filtered by the signed-in account.
 * selectItem maps a title to a root fragment after clearing the back stack, while
 * startStackedFragment and startStackedAddFragment push detail screens and record the current
 * fragment that back handling and permission results rely on. Fragments drive the toolbar by
 * registering listeners through the setters, and each setter invalidates the options menu so
 * onPrepareOptionsMenu shows only actions that have a listener. onResume consumes notification ids
 * left in default preferences and opens the matching detail screen, or returns to the "A
 * l'antenne" screen after two idle minutes.
 */
package com.dramelio.ihm.navigation;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.batch.android.Batch;
import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Account;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.Member;
import com.dramelio.entities.Trackers;
import com.dramelio.gcm.LaunchNotifActivity;
import com.dramelio.ihm.agencemedia.AgenceMediaFragment;
import com.dramelio.ihm.alantenne.AlantenneFragment;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.alertesmanquantes.AlerteManquanteFragment;
import com.dramelio.ihm.connection.DetailAccountFragment;
import com.dramelio.ihm.connection.RecallTypeSettingsFragment;
import com.dramelio.ihm.connection.TutoActivity;
import com.dramelio.ihm.dernieresalertes.DerniereAlertFragment;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.ihm.members.AddFriendsFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.mesalertes.AlertsListSwitchFragment;
import com.dramelio.ihm.notifications.NotificationsFragment;
import com.dramelio.ihm.postalert.AlertStarListFragment;
import com.dramelio.ihm.postalert.AlertWrongSearch;
import com.dramelio.ihm.presse.PresseFragment;
import com.dramelio.ihm.programs.ProgramsListFragment;
import com.dramelio.ihm.stars.AddStarCategoriesFragment;
import com.dramelio.ihm.stars.TopStarsFragment;
import com.dramelio.ihm.suggestions.SuggestionsFragment;
import com.dramelio.ihm.topalerteurs.TopAlerteursFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Constants;
import com.dramelio.utils.MyLocationManager;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceManager;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceMedia;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.dramelio.webservice.entities.WebServiceStars;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NavigationActivity extends AppCompatActivity{
    /**
     * Set by the first back press on a screen with an empty back stack, so only the next press
     * exits. onResume, both stacked-fragment methods and a popping back press clear it.
     */
    private boolean doubletap;
    private Toolbar toolbar;
    // Found once: while the search view is expanded the toolbar takes its other children out.
    private FrameLayout fr_star;
    private String[] mItemTitles;
    private String[] mItemIcon;
    /**
     * Time in milliseconds of the last resume or touch. It starts at 0, so the first idle check in
     * onResume sees a gap far above two minutes.
     */
    private long lastResume;
    private SearchView searchView;
    /**
     * Last text passed to the search listener; onQueryTextChange compares against it so a repeated
     * value is not forwarded twice.
     */
    private String saveSearch;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private MenuItem addItem;
    private AddMenuListener addMenuListener;
    private MenuItem searchItem;
    private MenuItem sortItem;
    private MenuItem editItem;
    private MenuItem sortItemAlpha;
    private MenuItem sortItemPop;
    private MenuItem sortItemActu;
    private SearchChangeListener searchListener;
    private SortMenuListener sListener;
    /**
     * Current sort code from setSortMenuListener; onPrepareOptionsMenu disables the menu entry
     * matching it so the active order can't be chosen again.
     */
    private String sort;
    private MenuItem filterItem;
    private OnFilterListener filterListener;
    private OnEditListener editListener;
    /**
     * Holds only the entries that passed the account checks in onCreate, so a position here may
     * differ from the index in mItemTitles.
     */
    private ArrayList<NavigationItem> navItem;
    private OnItwListener itwListener;
    private MenuItem itwItem;
    private NavigationListAdapter navigationListAdapter;
    private NavigationItem nav_alertes;
    private NavigationItem nav_notifications;
    private NavigationItem nav_presse;
    private String SOUND_PREF = "onAirSound";
    private ListView mDrawerList;
    private String helpTarget;
    private TextView itw_text;
    private List<String> navigItems;
    private CharSequence mTitle;
    /**
     * The fragment last pushed, or left shown by back navigation. onBackPressed, the idle check in
     * onResume and onRequestPermissionsResult branch on its class, and selectItem does not update
     * it.
     */
    private Fragment fragmentEnCours;
    /**
     * Current filter text, loaded from default preferences in onCreate and written back by
     * setFilter; the empty string means no filter.
     */
    private String filter = "";
    // Registered in onCreate, unregistered in onDestroy.
    private BroadcastReceiver copyReceiver;

    /**
     * When present on the launching intent, onCreate starts the tutorial activity instead of
     * opening the agenda screen.
     */
    public static final String EXTRA_FIRST_CONNECT = "extra_first_connect";

    /**
     * Sort codes compared with equals in onPrepareOptionsMenu. SORT_DATE has no matching menu
     * entry here, so passing it leaves all three sort entries enabled.
     */
    public static String SORT_ALPHA = "1";
    public static String SORT_POP = "2";
    public static String SORT_DATE = "3";
    public static String SORT_ACTUALITY = "4";
    public static final String FILTER_FIELD = "FILTER_FIELD";

    /**
     * Request codes handed back in onRequestPermissionsResult, which routes each result to the
     * fragment currently shown.
     */
    public static final int PERMISSION_LOCATION = 251;
    public static final int PERMISSION_CALENDAR = 252;
    public static final int PERMISSION_CONTACT = 253;

    /**
     * Restores saved state before building anything, because the drawer filtering below reads the
     * account. It then builds the drawer, toolbar and drawer toggle, opens the first screen, loads
     * the filter and registers the copy receiver. The menu does not exist yet at this point, so
     * the filter and interview state are applied later in onCreateOptionsMenu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts back the account and city saved by onSaveInstanceState, so a recreated activity
        // finds them before the account is read below.
        if (savedInstanceState != null) {
            OnAirApplication.getInstance().setAccount((Account) savedInstanceState.getParcelable("account"));
            DataHolder.getInstance().GPID_city = savedInstanceState.getString("city");
        }

        setContentView(R.layout.navigationactivity);

        doubletap = false;
        saveSearch = new String();

        mTitle = getTitle();
        mItemTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mItemIcon = getResources().getStringArray(R.array.nav_drawer_icons);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_menu);

        navItem = new ArrayList<>();

        // mItemTitles and mItemIcon are parallel arrays: index i of one pairs with index i of the
        // other, and every icon entry is parsed with Integer.valueOf.
        for (int i = 0; i < mItemTitles.length; i++) {
            // Shown only when the account credit parses to a number above 5. "6" adds the entry,
            // while "5", "abc" or a null credit leave it out. A parse failure is caught here, and
            // that catch also covers the icon parse for the same entry.
            if (mItemTitles[i].equals("Dernières alertes")) {
                if (OnAirApplication.getAccount(getApplicationContext()).getUser().getCredit() != null) {
                    try {
                        if (Integer.valueOf(OnAirApplication.getAccount(getApplicationContext()).getUser().getCredit()) > 5) {
                            navItem.add(new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i])));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else if (mItemTitles[i].equals("Alertes manquantes")) {
                // Shown only to accounts whose level is SENTINELLE.
                if (OnAirApplication.getAccount(getApplicationContext()).getUser().getLevel() == Member.Level.SENTINELLE) {
                    navItem.add(new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i])));
                }
            } else if (mItemTitles[i].equals("Top alerteurs")) {
                // Needs a non-null level whose id parses above 0. An id of "0" hides the entry,
                // and a non-numeric id throws, since this branch has no catch.
                if (OnAirApplication.getAccount(getApplicationContext()).getUser().getLevel() != null && Integer.valueOf(OnAirApplication.getAccount(getApplicationContext()).getUser().getLevel().getId()) > 0) {
                    navItem.add(new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i])));
                }

            } else if (mItemTitles[i].equals("Revue de Presse")) {
                // These three entries are kept in fields so the badge requests below can update
                // their counters in place.
                nav_presse = new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i]), true, "0");
                navItem.add(nav_presse);
            } else if (mItemTitles[i].equals("Mes alertes")) {
                nav_alertes = new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i]), true, "0");
                navItem.add(nav_alertes);
            } else if (mItemTitles[i].equals("Activité")) {
                nav_notifications = new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i]), true, "0");
                navItem.add(nav_notifications);
            } else {
                navItem.add(new NavigationItem(mItemTitles[i], Integer.valueOf(mItemIcon[i])));
            }

        }

        // Badge updates call notifyDataSetChanged on this adapter after changing an item's
        // counter.
        navigationListAdapter = new NavigationListAdapter(getApplicationContext(), navItem);
        mDrawerList.setAdapter(navigationListAdapter);

        // Each call starts its own asynchronous request, and its result arrives later in receive,
        // after the adapter is already attached.
        refreshAlertBadge();
        refreshNotifBadge();
        refreshPresseBadge();

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        fr_star = (FrameLayout) toolbar.findViewById(R.id.star_title_container);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setElevation(4);
        // The toggle ties the toolbar's home button to the drawer. onPostCreate syncs its state,
        // and onConfigurationChanged and onOptionsItemSelected forward to it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // selectItem returns without a fragment for "Abonnements", so on first connection the
        // container stays empty under the tutorial until onResume opens a screen.
        if (getIntent().hasExtra(EXTRA_FIRST_CONNECT)) {
            selectItem("Abonnements");
            Intent intent_tuto = new Intent(this,TutoActivity.class);
            startActivity(intent_tuto);
        } else {
            selectItem("Agenda média");
        }

        // Read before the menu exists; onCreateOptionsMenu applies it to the filter icon through
        // setFilter.
        filter = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(FILTER_FIELD, "");
        // Any local broadcast with action "copy" puts its "text" extra on the system clipboard as
        // plain text labelled "error".
        LocalBroadcastManager.getInstance(this).registerReceiver(copyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String text = intent.getStringExtra("text");
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("error", text);
                clipboard.setPrimaryClip(clip);
            }
        }, new IntentFilter("copy"));
    }

    /**
     * Asks the server for the activity count and shows it on the "Activité" entry. The progress
     * callbacks are empty, so the request runs without a dialog.
     */
    private void refreshNotifBadge() {
        new WebServiceAsyncTask(new WebServiceDelegate() {
            @Override
            public void showProgressDialog() {
            }

            @Override
            public void hideProgressDialog() {
            }


            @Override
            public void receive(WebServiceResult result) {

                if (result.isStatusOK()){
                    int notification_number = result.getQuery().getInt("notifications_number");

                    // A count of 3 shows "3" on the badge, while 0 or a negative number hides the
                    // counter instead of showing "0". The list refreshes only when the status is
                    // OK.
                    if (notification_number > 0) {
                        nav_notifications.setCount(String.valueOf(notification_number));
                    } else {
                        nav_notifications.setCounterVisibility(false);
                    }
                    navigationListAdapter.notifyDataSetChanged();
                }
            }
        }, WebServiceMembers.getCountNotificationByIDMember(getApplicationContext())).execute();
    }

    /**
     * Same flow as refreshNotifBadge, applied to the "Revue de Presse" entry with the newspaper
     * alert count.
     */
    private void refreshPresseBadge() {
        new WebServiceAsyncTask(new WebServiceDelegate() {
            @Override
            public void showProgressDialog() {
            }

            @Override
            public void hideProgressDialog() {
            }

            @Override
            public void receive(WebServiceResult result) {

                if (result.isStatusOK()){
                    int notification_number = result.getQuery().getInt("notifications_number");

                    if (notification_number > 0) {
                        nav_presse.setCount(String.valueOf(notification_number));
                    } else {
                        nav_presse.setCounterVisibility(false);
                    }
                    navigationListAdapter.notifyDataSetChanged();

                }
            }
        }, WebServiceMembers.getCountReceivedAlertNewspaperByIDMember(getApplicationContext())).execute();
    }


    /**
     * Same flow for the "Mes alertes" entry, reading the "alert_number" field instead of
     * "notifications_number".
     */
    private void refreshAlertBadge() {
        new WebServiceAsyncTask(new WebServiceDelegate() {
            @Override
            public void showProgressDialog() {
            }

            @Override
            public void hideProgressDialog() {
            }

            @Override
            public void receive(WebServiceResult result) {
                if (result.isStatusOK()){
                    int alert_number = result.getQuery().getInt("alert_number");

                    if (alert_number > 0){
                        nav_alertes.setCount(String.valueOf(alert_number));
                    }else{
                        nav_alertes.setCounterVisibility(false);
                    }
                    navigationListAdapter.notifyDataSetChanged();
                }
            }
        }, WebServiceMembers.getCountReceivedAlertByIDMember(getApplicationContext())).execute();
    }

    /**
     * Runs after onCreate. It stores every menu item in fields so onPrepareOptionsMenu and the
     * setters can change them, tints the icons white, and wires the interview action view and the
     * search view. Fields such as filterItem and itw_text stay null until this runs, so setFilter,
     * setFilterActive and setITWActive depend on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        addItem = menu.findItem(R.id.action_add);
        addItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);

        filterItem = menu.findItem(R.id.action_filter);
        filterItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);
        // Applies the filter read in onCreate. With a non-empty filter the icon stays white; with
        // an empty one setFilterActive turns it black.
        setFilter(filter);

        itwItem = menu.findItem(R.id.action_itw);
        // The interview entry uses a custom action view, so its clicks come through this listener
        // rather than through onOptionsItemSelected.
        itwItem.setActionView(R.layout.itw_menu);
        itwItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itwListener.OnItwClick();
            }
        });

        ImageView itwicon = (ImageView) itwItem.getActionView().findViewById(R.id.imageViewEdit);
        itw_text = (TextView) itwItem.getActionView().findViewById(R.id.tvEdit);

        // Reads the activity-private preference "Interview", defaulting to 1: 1 shows
        // "Interviews", and any other value shows "Tous".
        setITWActive(getPreferences(Context.MODE_PRIVATE).getInt("Interview", 1) == 1);

        itwicon.setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);

        sortItem = menu.findItem(R.id.action_sort);
        sortItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);


        searchItem = menu.findItem(R.id.action_search);
        searchItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);
        editItem = menu.findItem(R.id.action_edit);
        editItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);

        sortItemAlpha = menu.findItem(R.id.action_sort_alpha);
        sortItemPop = menu.findItem(R.id.action_sort_pop);
        sortItemActu = menu.findItem(R.id.action_sort_recent);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getResources().getString(R.string.search_hint));

        // Queries are forwarded only while a fragment has registered a search listener through
        // setSearchlistener.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchListener != null) {
                    mDrawerLayout.closeDrawer(mDrawerList);

                    // Queries shorter than three characters are not sent: "ab" shows the
                    // AlertWrongSearch dialog, while "abc" goes to onSearchSubmit.
                    if (query.length() >= 3) {
                        searchListener.onSearchSubmit(query);
                    }else{
                        AlertWrongSearch alertWrongSearch = new AlertWrongSearch();
                        alertWrongSearch.show(getSupportFragmentManager(),"AlertWrongSearch");
                    }
                }
                // Returning false lets the SearchView run its default submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Skips text equal to the last forwarded value and any change while the view is
                // collapsed. saveSearch is updated even when no listener is registered.
                if (!newText.equals(saveSearch) && !searchView.isIconified()) {
                    if (searchListener != null) {
                        searchListener.onSearchChange(newText);
                    }
                    saveSearch = newText;
                }


                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Runs after each supportInvalidateOptionsMenu from the setters. Each action is shown only
     * while its listener is set, so a fragment controls the toolbar by setting or clearing
     * listeners.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        addItem.setEnabled(addMenuListener != null).setVisible(addMenuListener != null);
        searchItem.setEnabled(searchItem != null).setVisible(searchListener != null);
        sortItem.setEnabled((sListener != null)).setVisible((sListener != null));
        editItem.setEnabled(editListener != null).setVisible(editListener != null);
        filterItem.setEnabled(filterListener != null).setVisible(filterListener != null);
        itwItem.setEnabled(itwListener != null).setVisible(itwListener != null);

        // All three sort entries are enabled first, then the one matching sort is disabled; with
        // sort "2", only the popularity entry is greyed out.
        sortItemAlpha.setEnabled(true);
        sortItemPop.setEnabled(true);
        sortItemActu.setEnabled(true);

        if (sort != null && sort.equals(SORT_ALPHA)) {
            sortItemAlpha.setEnabled(false);
        }
        if (sort != null && sort.equals(SORT_POP)) {
            sortItemPop.setEnabled(false);
        }
        if (sort != null && sort.equals(SORT_ACTUALITY)) {
            sortItemActu.setEnabled(false);
        }

        return true;
    }

    /**
     * The drawer toggle gets the first chance, so a home button press opens or closes the drawer
     * and nothing else runs. Other items go to the matching listener when one is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        // Handle your other action bar items...
        switch (item.getItemId()) {
            case R.id.action_add:
                if (addMenuListener != null) {
                    addMenuListener.onClickAdd();
                }
                break;
            case R.id.action_edit:
                if (editListener != null) {
                    editListener.OnEditClick();
                }
                break;
            // Disabling the chosen entry here greys it out at once; the next onPrepareOptionsMenu
            // recomputes the states from the sort field.
            case R.id.action_sort_recent:
                if (sListener != null) {
                    sListener.onClickSortActuality();
                }
                sortItemAlpha.setEnabled(true);
                sortItemPop.setEnabled(true);
                sortItemActu.setEnabled(false);
                break;
            case R.id.action_sort_alpha:
                if (sListener != null) {
                    sListener.onClickSortAlphabetic();
                }
                sortItemAlpha.setEnabled(false);
                sortItemPop.setEnabled(true);
                sortItemActu.setEnabled(true);

                break;
            case R.id.action_sort_pop:
                if (sListener != null) {
                    sListener.onClickSortPopularity();
                }
                sortItemAlpha.setEnabled(true);
                sortItemPop.setEnabled(false);
                sortItemActu.setEnabled(true);

                break;
            case R.id.action_filter:
                if (filterListener != null) {
                    filterListener.OnFilterClick();
                }
                break;
            case R.id.action_itw:
                if (itwListener != null) {
                    itwListener.OnItwClick();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);


    }


    public void setSubtitle(CharSequence subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    /**
     * Treats the toolbar's first child as a TextView: stretches it to full width, centres its text
     * and clears the subtitle so only the centred title shows.
     */
    public void setTitleCenter(CharSequence title) {
        TextView tv_title = (TextView) toolbar.getChildAt(0);
        tv_title.setText(title);
        tv_title.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT));
        tv_title.setGravity(Gravity.CENTER_HORIZONTAL);
        toolbar.setSubtitle(null);
    }

    /**
     * Outside the "prod" environment the environment name is appended in brackets, so an
     * environment "dev" turns "Alerter" into "Alerter [dev]". The base Activity.setTitle is not
     * called.
     */
    @Override
    public void setTitle(CharSequence title) {
        Boolean isProd = WebServiceManager.getEnv().equalsIgnoreCase("prod");
        toolbar.setTitle(title + (isProd ? "" : " [" + WebServiceManager.getEnv() + "]"));
    }

    /**
     * Shows the star title container and writes the text into its R.id.text_star view.
     * unsetStartTitle hides the container again without clearing the text.
     */
    public void setStarTitle(CharSequence title){
        fr_star.setVisibility(View.VISIBLE);

        TextView tv_star_title = (TextView) fr_star.findViewById(R.id.text_star);
        tv_star_title.setText(title);

    }

    /**
     * Returns the text last written, even while the container is hidden.
     */
    public String getStarTitle(){
        TextView tv_star_title = (TextView) fr_star.findViewById(R.id.text_star);
        return tv_star_title.getText().toString();
    }

    public void unsetStartTitle(){
        fr_star.setVisibility(View.GONE);
    }

    public CharSequence getSubtitle() {
        return getSupportActionBar().getSubtitle();
    }



    /**
     * Handles, in priority order, a pending press summary, a pending alert id, a pending member
     * id, and otherwise the idle return and the press frequency refresh. The pending values come
     * from default preferences under LaunchNotifActivity's keys. They are removed before the
     * request starts, so the same notification is not opened on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        doubletap = false;
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prfs.edit();
        String idAlert = prfs.getString(LaunchNotifActivity.EXTRA_ALERT, null);
        int alert_type = prfs.getInt(LaunchNotifActivity.EXTRA_ALERT_TYPE, 0);
        boolean summary = prfs.getBoolean(LaunchNotifActivity.EXTRA_SUMMARY, false);
        // Without a notification alert id, an alert id stored under the internal recall key is
        // used instead. Its removal is queued here and committed by whichever branch calls apply.
        if (idAlert == null){
            idAlert = prfs.getString(Constants.ALERT_ID_INTERN_RECALL, null);
            edit.remove(Constants.ALERT_ID_INTERN_RECALL);
        }
        String idMember = prfs.getString(LaunchNotifActivity.EXTRA_MEMBER, null);
        // apply commits every removal queued on this editor, including the recall key queued
        // above.
        if (summary) {
            selectItem("Revue de Presse");
            edit.remove(LaunchNotifActivity.EXTRA_SUMMARY).apply();
        } else if (idAlert != null) {
            edit.remove(LaunchNotifActivity.EXTRA_ALERT);
            edit.remove(LaunchNotifActivity.EXTRA_ALERT_TYPE);
            edit.remove(Constants.ALERT_ID_INTERN_RECALL);
            edit.apply();
            new WebServiceAsyncTask(new WebServiceDelegate() {
                @Override
                public void showProgressDialog() {
                    Utils.showProgress(NavigationActivity.this);
                }

                @Override
                public void hideProgressDialog() {
                    Utils.hideProgress(NavigationActivity.this);
                }

                @Override
                public void receive(WebServiceResult result) {
                    if (result.isStatusOK()){
                        Alert alert = Alert.fromJsonObject(result.getQuery());
                        // Local alerts open AlertLocaleFragment by id. Other alerts are routed by
                        // call type: "newspaper" to AlertPresseFragment and "media" to
                        // AlertDetailFragment. Any other call type opens nothing.
                        if (alert.getType() == Alert.TYPE_LOCAL){
                            AlertLocaleFragment alertLocaleFragment = new AlertLocaleFragment();
                            alertLocaleFragment.setId_alert(alert.getId_alert());
                            startStackedFragment(alertLocaleFragment);
                        } else if (alert.getCallType().equals("newspaper")) {
                            AlertPresseFragment frag = new AlertPresseFragment();
                            frag.setAlert(alert);
                            startStackedFragment(frag);
                        } else if (alert.getCallType().equals("media")){
                            AlertDetailFragment frag = new AlertDetailFragment();
                            frag.setAlert(alert);
                            startStackedFragment(frag);
                        }
                    }
                }
            }, WebServiceAlert.getAlertWithIdWithType(idAlert, String.valueOf(alert_type), OnAirApplication.getAccount(this).getUser().getIdMember())).execute();
        } else if (idMember != null) {
            // idMember must parse as an int for the request below; the fetched "user" object
            // becomes the Member shown in MemberDetailFragment.
            edit.remove(LaunchNotifActivity.EXTRA_MEMBER);
            edit.remove(LaunchNotifActivity.EXTRA_ALERT_TYPE);
            edit.remove(Constants.ALERT_ID_INTERN_RECALL);
            edit.apply();
            new WebServiceAsyncTask(new WebServiceDelegate() {
                @Override
                public void showProgressDialog() {
                    Utils.showProgress(NavigationActivity.this);
                }

                @Override
                public void hideProgressDialog() {
                    Utils.hideProgress(NavigationActivity.this);
                }

                @Override
                public void receive(WebServiceResult result) {
                    if (result.isStatusOK()){
                        MemberDetailFragment frag = new MemberDetailFragment();
                        frag.setMember(new Member(result.getQuery().getJSONObject("user")));
                        startStackedFragment(frag);
                    }
                }
            }, WebServiceMembers.getMember(Integer.valueOf(idMember))).execute();
        } else {
            // Reached only when no notification is pending.
            long now = new Date().getTime();
            // back to the live screen after two minutes without interaction, unless audio is playing
            if ((now - lastResume) > 120000) {
                boolean backToActu = true;
                // An AlertDetailFragment that is still playing audio keeps the user on it, even
                // after the idle time.
                if (fragmentEnCours != null && fragmentEnCours.getClass() == AlertDetailFragment.class && ((AlertDetailFragment) fragmentEnCours).isAudioPlaying())
                    backToActu = false;
                if (backToActu)
                    selectItem("A l'antenne");
            }
            lastResume = now;

            // Fetches the member's default options and stores the press alert frequency; with
            // notifications disabled, nothing is requested.
            if (OnAirApplication.NotificationsUtils.isNotificationEnabled(this)) {
                new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                        Utils.showProgress(NavigationActivity.this);
                    }

                    @Override
                    public void hideProgressDialog() {
                        Utils.hideProgress(NavigationActivity.this);
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if (result.isStatusOK()) {
                            // Each marker found in the field adds its own bit: "09" adds 1, "13"
                            // adds 2 and "19" adds 4. "09,19" gives 1 + 4 = 5, and "13" alone
                            // gives 2. The result is stored as FQ_ALERTE_PRESSE in
                            // activity-private preferences.
                            String frequencyText = result.getQuery().optString("send_alert_newspaper_frequency");
                            if (frequencyText != null && !frequencyText.equals("null")) {
                                int freq = 0;
                                if (frequencyText.contains("09"))
                                    freq++;
                                if (frequencyText.contains("13"))
                                    freq += 2;
                                if (frequencyText.contains("19"))
                                    freq += 4;
                                getPreferences(Context.MODE_PRIVATE).edit().putInt("FQ_ALERTE_PRESSE", freq).apply();
                            } else {
                                // When the field is null or the text "null", nothing is stored and
                                // the "A l'antenne" screen is selected.
                                selectItem("A l'antenne");
                            }
                        }
                    }
                }, WebServiceMembers.getDefaultOptionsParameters(OnAirApplication.getAccount(this).getUser().getIdMember())).execute();
            }
        }

        // Runs on every branch, after any request has been started but before it returns.
        OnAirApplication.getInstance().setLaunching(false);
        OnAirApplication.getInstance().setNavigationActivity(this);
    }

    public int getToolBarHeight() {
        return toolbar.getHeight();
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        public DrawerItemClickListener() {
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Maps a drawer position to its title through navItem, since entries skipped in onCreate shift
     * positions away from the resource array.
     */
    public void selectItem(int position) {
        // update the main content by replacing fragments
        selectItem(navItem.get(position).getTitle());
        mDrawerList.setItemChecked(position, true);
    }

    /**
     * Opens a root screen by its drawer title. The strings must match the nav_drawer_items
     * resource exactly, and an unknown title leaves fragment null and changes nothing. "Mes
     * alertes" and "Activité" also hide their badge, and several cases record a tracking event.
     */
    public void selectItem(String title) {

        Fragment fragment = null;
        switch (title) {
            // These three titles return at once: no fragment, no back stack change, and the drawer
            // stays open.
            case "Mon journal":
                return;
            case "Mes alertes":
                fragment = new AlertsListSwitchFragment();
                ((AlertsListSwitchFragment) fragment).setCall(WebServiceAlert.getReceivedAlert(OnAirApplication.getAccount(getApplicationContext()).getUser(), 0));
                nav_alertes.setCounterVisibility(false);
                navigationListAdapter.notifyDataSetChanged();
                Trackers.addTracking(getApplicationContext(), Trackers.MES_ALERTES);

                break;
            case "Activité":
                fragment = new NotificationsFragment();
                nav_notifications.setCounterVisibility(false);
                navigationListAdapter.notifyDataSetChanged();
                Trackers.addTracking(getApplicationContext(), Trackers.NOTIFICATIONS);


                break;
            case "onAir":
                return;
            case "A l'antenne":
                fragment = new AlantenneFragment();
                break;
            case "Dernières alertes":
                fragment = new DerniereAlertFragment();
                Trackers.addTracking(getApplicationContext(), Trackers.DERNIERES_ALERTES);
                break;
            case "Alertes manquantes":
                fragment = new AlerteManquanteFragment();
                break;
            case "Top alerteurs":
                fragment = new TopAlerteursFragment();
                Trackers.addTracking(getApplicationContext(), Trackers.TOP_ALERTEURS);
                break;
            case "Abonnements":
                return;
            case "Alerter":
                AlertStarListFragment alertfragment = new AlertStarListFragment();
                alertfragment.setWebServiceCall(WebServiceStars.getStarsForUser(OnAirApplication.getAccount(this).getUser().getIdMember(), OnAirApplication.getAccount(this).getUser().getIdMember()));
                fragment = alertfragment;
                Trackers.addTracking(getApplicationContext(), Trackers.MENU_ALERTER);
                break;
            case "Personnalités":
                fragment = new AddStarCategoriesFragment();
                break;
            case "Emissions":
                ProgramsListFragment programfragment = new ProgramsListFragment();
                programfragment.setWebServiceCall(WebServiceMedia.getMediaWithProgram(OnAirApplication.getAccount(this).getUser().getIdMember(), Media.MediaType.TV.getId()));
                fragment = programfragment;
                break;
            case "Suggestions":
                fragment = new SuggestionsFragment();
                break;
            case "Paramètres":
                fragment = new DetailAccountFragment();
                Trackers.addTracking(getApplicationContext(), Trackers.MENU_PARAMETRES);
                break;
            case "Revue de Presse":
                fragment = new PresseFragment();
                Trackers.addTracking(getApplicationContext(), Trackers.PRESSE);
                break;
            case "Agenda média":
                fragment = new AgenceMediaFragment();
                Trackers.addTracking(getApplicationContext(), Trackers.AGENDA_MEDIA);
                break;
        }

        // Clears the whole back stack before replacing the container, so back from a root screen
        // reaches the exit prompt in onBackPressed. The menu is invalidated so the new fragment's
        // listeners decide which actions show.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();

            mDrawerLayout.closeDrawer(mDrawerList);
            supportInvalidateOptionsMenu();
        }
    }


    /**
     * Marks a drawer entry as checked without opening its screen, for callers that already display
     * the matching content.
     */
    public void selectDrawerPosition(int position) {
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);

    }

    /**
     * Replaces the container and pushes the transaction, so back returns to the previous fragment.
     * It also records frag as the current fragment and clears the pending exit tap.
     */
    public void startStackedFragment(Fragment frag) {
        doubletap = false;
        FragmentManager frManager = getSupportFragmentManager();
        frManager.beginTransaction().replace(R.id.frame_container, frag).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
        supportInvalidateOptionsMenu();
        fragmentEnCours = frag;
    }

    /**
     * Same as startStackedFragment, but adds frag on top, leaving the previous fragment in the
     * container beneath it.
     */
    public void startStackedAddFragment(Fragment frag) {
        doubletap = false;
        FragmentManager frManager = getSupportFragmentManager();
        frManager.beginTransaction().add(R.id.frame_container, frag).addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();

        supportInvalidateOptionsMenu();
        fragmentEnCours = frag;
    }

    /**
     * Every touch refreshes the timestamp, so the two-minute check in onResume measures time since
     * the last touch or resume.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastResume = new Date().getTime();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With an empty back stack, the first press only shows a toast and sets doubletap, and the
     * second press runs the default handling and leaves. An AlertStarListFragment with a missing
     * program goes to the "Alertes manquantes" screen instead of popping.
     */
    @Override
    public void onBackPressed() {


        if (doubletap) {
            super.onBackPressed();
        } else {
            // Because the empty-stack check sits in the else branch, an AlertStarListFragment with
            // no missing program always reaches the default back handling below.
            if (fragmentEnCours instanceof AlertStarListFragment) {
                AlertStarListFragment alertStarListFragment = (AlertStarListFragment) fragmentEnCours;
                if (alertStarListFragment.getMissingProgram() != null) {
                    selectItem("Alertes manquantes");
                    fragmentEnCours = null;
                    return;
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                // Reached only with an empty back stack, which is the state selectItem leaves
                // after opening a root screen.
                doubletap = true;
                Utils.ToastActivity(this, R.string.exit_press_back_twice_message);
                return;
            }

            // Leaving a press alert hides the star title and resets the toolbar title to "onAir"
            // before popping.
            if (fragmentEnCours instanceof AlertPresseFragment) {
                unsetStartTitle();
                setTitle("onAir");
                super.onBackPressed();
            } else {
                doubletap = false;
                super.onBackPressed();
            }
            // The pop ran at once: the screen now shown is the current one.
            fragmentEnCours = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        }
    }

    /**
     * The hardware menu key toggles the drawer; the event is still passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null listener collapses the search view, so a query does not stay open on a screen that
     * doesn't take it. searchItem may still be null before the menu is created.
     */
    public void setSearchlistener(SearchChangeListener searchlistener) {
        this.searchListener = searchlistener;
        if (searchlistener == null && searchItem != null){
            MenuItemCompat.collapseActionView(searchItem);
        }
        supportInvalidateOptionsMenu();
    }

    public MenuItem getSearchItem() {
        return searchItem;
    }

    public void setEditListener(OnEditListener listener) {
        this.editListener = listener;
        supportInvalidateOptionsMenu();
    }

    /**
     * Stores the sort code together with the listener so onPrepareOptionsMenu can grey out the
     * active order.
     */
    public void setSortMenuListener(SortMenuListener sListener, String sort) {
        this.sListener = sListener;
        this.sort = sort;
        supportInvalidateOptionsMenu();
    }

    /**
     * Sets the Batch user identifier to the member id each time the activity starts.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Call the 'onStart' method from the SDK in the onStart method of every activity
        Batch.onStart(this);
        Batch.User.editor().setIdentifier(String.valueOf(OnAirApplication.getAccount(this).getUser().getIdMember())).save();
    }

    /**
     * Batch.onStop runs before the base onStop.
     */
    @Override
    protected void onStop() {
        // Call the 'onStop' method from the SDK in the onStop method of every activity
        Batch.onStop(this);
        OnAirApplication.getMixPanel().flush();
        super.onStop();
    }

    /**
     * Removes copyReceiver so it is not kept after the activity goes away.
     */
    @Override
    protected void onDestroy() {
        // Call the 'onDestroy' method from the SDK in the onDestroy method of every activity
        Batch.onDestroy(this);
        OnAirApplication.getMixPanel().flush();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(copyReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Call the 'onNewIntent' method first
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }


    public void setAddmenulistener(AddMenuListener mlistener) {
        this.addMenuListener = mlistener;
        supportInvalidateOptionsMenu();
    }


    public void setFilterlistener(OnFilterListener listener) {
        filterListener = listener;
        supportInvalidateOptionsMenu();
    }

    public void setITWlistener(OnItwListener listener) {
        this.itwListener = listener;
        supportInvalidateOptionsMenu();
    }

    public void setHelpMmenuTarget(String helpmenuTarget) {
        helpTarget = helpmenuTarget;
        supportInvalidateOptionsMenu();
    }

    /**
     * Each result goes to the fragment stored in fragmentEnCours, so the fragment that asked must
     * be the current one. An empty grantResults array, as when the request is cancelled, counts as
     * denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // When the current fragment is not a TopStarsFragment there is no return, so control
            // falls through to the calendar case and then to the contact case.
            case PERMISSION_LOCATION:
                if (fragmentEnCours instanceof TopStarsFragment) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // On grant, the city from MyLocationManager is passed on; on denial, the
                        // fragment gets null.
                        String cityName = MyLocationManager.getCity(this);
                        ((TopStarsFragment) fragmentEnCours).askNearStars(cityName);
                    } else {
                        ((TopStarsFragment) fragmentEnCours).askNearStars(null);
                    }
                    return;
                }
            case PERMISSION_CALENDAR:
                if (fragmentEnCours instanceof RecallTypeSettingsFragment) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ((RecallTypeSettingsFragment) fragmentEnCours).setCalendar_perm(true);
                    } else {
                        ((RecallTypeSettingsFragment) fragmentEnCours).setCalendar_perm(false);
                    }
                    return;
                }
                if (fragmentEnCours instanceof AlertDetailFragment) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ((AlertDetailFragment) fragmentEnCours).setCalendar_perm(true);
                    } else {
                        ((AlertDetailFragment) fragmentEnCours).setCalendar_perm(false);
                    }
                    return;
                }
            case PERMISSION_CONTACT:
                if (fragmentEnCours instanceof AddFriendsFragment) {
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        ((AddFriendsFragment) fragmentEnCours).setPermission_contact(true);
                        ((AddFriendsFragment) fragmentEnCours).searchContacts();
                    } else {
                        ((AddFriendsFragment) fragmentEnCours).setPermission_contact(false);
                    }
                }
                break;
        }
    }

    public String getFilter() {
        return filter;
    }

    /**
     * Saves the filter in default preferences so the next onCreate reloads it, then updates the
     * icon. The menu must already exist, since setFilterActive uses filterItem. A null or empty
     * filter counts as inactive.
     */
    public void setFilter(String filter) {
        this.filter = filter;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(FILTER_FIELD, filter);
        editor.apply();

        if(filter != null && !filter.equals("")){
            setFilterActive(true);
        } else {
            setFilterActive(false);
        }
    }

    /**
     * An active filter shows a white icon and an inactive one a black icon.
     */
    public void setFilterActive(boolean active) {
        if(active){
            filterItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_white), PorterDuff.Mode.SRC_IN);
        } else {
            filterItem.getIcon().setColorFilter(getResources().getColor(R.color.onair_black), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The menu must already exist, since itw_text is found in onCreateOptionsMenu.
     */
    public void setITWActive(boolean active){
        if (active){
            itw_text.setText("Interviews");
        }else{
            itw_text.setText("Tous");
        }
    }

    public Fragment getFragmentenCours() {
        return fragmentEnCours;
    }

    public void setFragmentEnCours(Fragment fragmentEnCours) {
        this.fragmentEnCours = fragmentEnCours;
    }

    /**
     * Pairs with the restore at the top of onCreate: the account and city go into the bundle under
     * "account" and "city".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("account", OnAirApplication.getAccount(getApplicationContext()));
        outState.putString("city", DataHolder.getInstance().GPID_city);
    }
}
