/*
 * Drives the stars screens end to end under Robolectric, through the shared user steps of
 * StarsTestSteps, against an in-process backend whose state `backend.state()` exposes for checks.
 * Each test logs in as a fixture member, then moves through the drawer, category grid, search,
 * rows, toolbar menus and dialogs. Because the backend answers asynchronously, each result is
 * awaited with `waitFor` or `waitText` before assertions on adapters, views, toasts, dialogs and
 * the follows or searches the backend recorded. Some tests first change backend state by
 * reflection, or change a system property that is restored in a `finally` block. Small private
 * helpers split the top list into sections, read suggestion popups and alert lists, find a
 * WebView, open a subscription page and look up one follow.
 */
package com.dramelio.ihm.stars;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.dramelio.DataHolder;
import com.dramelio.dramelio.R;
import com.dramelio.entities.Alert;
import com.dramelio.ihm.alert.ViewerFragment;
import com.dramelio.ihm.connection.DetailAccountFragment;
import com.dramelio.ihm.connection.RattachementCompteActivity;
import com.dramelio.ihm.connection.RattachementCompteFacebookActivity;
import com.dramelio.ihm.feedback.StarModifySuggestFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.members.MembersListFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.AlertPlace;
import com.dramelio.utils.custom.SlidingLinearLayout;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import replacement.backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarsJobsTest extends StarsTestSteps {

	/**
	 * Page the profile's social link must load in the viewer's WebView; the last test compares it
	 * with the shadow's last loaded URL.
	 */
	private static final String MOREAU_PAGE = "https://facebook.com/julien.moreau.rugby";

	@Test
	public void categoryGridShowsTheCountsAndOpensACategory() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		GridView grid = (GridView) openDrawer(nav, "Personnalités").getView().findViewById(R.id.add_star_grid);
		// The grid holds 14 cells. Index 0 is a heading cell with no count, 12 starts the Facebook
		// import and 13 the Twitter one, so later tests tap 12 and 13 by position.
		assertEquals(14, grid.getAdapter().getCount());
		AddStarCategoriesCell sports = (AddStarCategoriesCell) grid.getAdapter().getItem(1);
		// Category counts come from the backend after the grid is drawn, so the test waits until
		// the cell's number is set before reading its text.
		waitFor(() -> "2".equals(sports.getNumber()));
		// A counted cell renders as name, newline, count and the fixed suffix, e.g. count 2 gives
		// the second line "2 PERSONNALITES".
		assertEquals("Sports\n2 PERSONNALITES", text(grid.getAdapter().getView(1, null, grid), R.id.add_star_textdesc));
		assertEquals("Cinéma, Théâtre\n1 PERSONNALITES", text(grid.getAdapter().getView(5, null, grid), R.id.add_star_textdesc));
		assertEquals("Tendances", text(grid.getAdapter().getView(0, null, grid), R.id.add_star_textdesc));
		assertEquals("Twitter", text(grid.getAdapter().getView(13, null, grid), R.id.add_star_textdesc));

		// Tapping cell 1 replaces the grid with that category's list, and the toolbar search is
		// then scoped to it.
		tapRow(grid, 1);
		Fragment sportsList = currentFragment(nav);
		assertTrue(sportsList instanceof StarsListCategoryFragment);
		assertEquals(Arrays.asList("Julien Moreau", "Paul Girard"), rows(list(sportsList, R.id.stars_list), 2));
		assertTrue(visibleTexts(nav).contains("Recherche dans Sports"));
	}

	@Test
	public void searchStarsByNameFromTheGridAndACategory() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Personnalités");
		// The number of searches the backend has logged so far, used to prove that a too-short
		// query never reaches it.
		int searches = backend.state().searches().size();
		// A two-letter query is refused on the device: a dialog shows, the grid stays current and
		// the backend's search count is unchanged.
		assertTrue(search(nav, "Ke") instanceof AddStarCategoriesFragment);
		assertTrue(latestDialogTexts().contains("Votre recherche doit contenir au moins 3 caractères."));
		assertEquals(searches, backend.state().searches().size());

		Fragment found = search(nav, "kel");
		ListView list = list(found, R.id.stars_list);
		assertEquals(Arrays.asList("Bernard Keller"), rows(list, 1));
		assertFalse(toolbarItem(nav, R.id.action_sort).isVisible());
		tapRow(list, 0);
		assertTrue(currentFragment(nav) instanceof StarDetailFragment);
		// Choosing a result makes the app report the term together with the picked star's id (2
		// here), which the backend stores alongside the search.
		waitFor(() -> backend.state().searches().stream().anyMatch(s -> s.term().equals("kel") && s.chosenStar() == 2));

		// Back returns to the result list, whose footer button opens the change-suggestion form;
		// two more backs return to the grid.
		nav.onBackPressed();
		idle();
		click(currentFragment(nav).getView().findViewById(R.id.postalert_footer_button));
		assertTrue(currentFragment(nav) instanceof StarModifySuggestFragment);
		nav.onBackPressed();
		nav.onBackPressed();
		idle();
		tapRow((GridView) currentFragment(nav).getView().findViewById(R.id.add_star_grid), 1);
		// After entering category 1, the same search gives only that category's match.
		assertEquals(Arrays.asList("Paul Girard"), rows(list(search(nav, "gir"), R.id.stars_list), 1));
	}

	@Test
	public void sortMyStarsAlphabeticallyByPopularityAndByNews() {
		NavigationActivity nav = login("lea_pro", "leapro");
		openDrawer(nav, "Personnalités");
		click(currentFragment(nav).getView().findViewById(R.id.my_subscription_button));
		ListView list = list(currentFragment(nav), R.id.stars_list);
		assertEquals(Arrays.asList("Julien Moreau", "Lola Star", "Louise Arnaud", "Momo"), rows(list, 4));
		// The active sort choice is disabled in the toolbar, so after login the alphabetical order
		// is current; `menu` asserts an entry is enabled before picking it.
		assertFalse(toolbarItem(nav, R.id.action_sort_alpha).isEnabled());

		menu(nav, R.id.action_sort_pop);
		// Re-sorting is asynchronous, so each order is awaited on the same ListView instead of
		// being read at once.
		waitFor(() -> names(list).equals(Arrays.asList("Julien Moreau", "Momo", "Lola Star", "Louise Arnaud")));
		assertFalse(toolbarItem(nav, R.id.action_sort_pop).isEnabled());
		menu(nav, R.id.action_sort_recent);
		waitFor(() -> names(list).equals(Arrays.asList("Momo", "Julien Moreau", "Louise Arnaud", "Lola Star")));
		menu(nav, R.id.action_sort_alpha);
		waitFor(() -> names(list).equals(Arrays.asList("Julien Moreau", "Lola Star", "Louise Arnaud", "Momo")));
	}

	/** The four sections of the top list, each as the names under its header. */
	private static List<List<String>> sections(ListView top) {
		// Rebuilds sections from the flat adapter, where a null item marks a header and each star
		// joins the latest section. Items null, A, B, null, C give [[A, B], [C]]. The adapter must
		// start with a null; otherwise `sections.get(-1)` throws.
		List<List<String>> sections = new ArrayList<>();
		for (int i = 0; i < top.getAdapter().getCount(); i++) {
			Object o = top.getAdapter().getItem(i);
			if (o == null) sections.add(new ArrayList<>());
			else sections.get(sections.size() - 1).add(((com.dramelio.entities.Star) o).getFullname());
		}
		return sections;
	}

	@Test
	public void topAndNearbyStarsComeFromTheMembersCity() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Personnalités");
		tapRow((GridView) currentFragment(nav).getView().findViewById(R.id.add_star_grid), 0);
		ListView top = (ListView) currentFragment(nav).getView();
		// The last section fills after the others, so its first entry is the signal that the whole
		// list is ready.
		waitFor(() -> sections(top).get(3).size() > 0);
		assertEquals(Arrays.asList("Bernard Keller", "Amina Benali"), sections(top).get(2));
		assertEquals(Arrays.asList("Hélène Marchand", "Sophie Lambert", "Victor Delmas"), sections(top).get(3));
		// No toast on success; the locality error toast appears only when the city cannot be
		// resolved.
		assertEquals(10, sections(top).get(1).size());
		assertNull(latestToast());

		// Taps the second-to-last adapter row and expects a profile to open.
		tapRow(top, top.getAdapter().getCount() - 2);
		assertTrue(currentFragment(nav) instanceof StarDetailFragment);
		assertTrue(visibleTexts(nav).contains("Journaliste et animatrice."));

		// the Places service out of reach: the sections come all the same, as without a city
		String places = System.getProperty("onair.places.root");
		// The places root is read from this system property, so pointing it at an unreachable
		// local port makes the lookup fail.
		System.setProperty("onair.places.root", "http://127.0.0.1:9/");
		try {
			openDrawer(nav, "Personnalités");
			tapRow((GridView) currentFragment(nav).getView().findViewById(R.id.add_star_grid), 0);
			ListView again = (ListView) currentFragment(nav).getView();
			// Even when the lookup fails, section 1 still fills to its 10 entries and the locality
			// error toast is shown.
			waitFor(() -> sections(again).get(1).size() == 10);
			assertTrue(ShadowToast.showedToast(nav.getString(R.string.locality_error)));
		} finally {
			// Restored in `finally` so later steps and tests use the original root even if an
			// assertion above fails.
			System.setProperty("onair.places.root", places);
		}
		// a city the Places service no longer knows: the same
		DataHolder.getInstance().GPID_city = "ChIJ_gone";
		// Clears the recorded toasts so the next check can only pass on a toast shown by this
		// second load.
		ShadowToast.reset();
		openDrawer(nav, "Personnalités");
		tapRow((GridView) currentFragment(nav).getView().findViewById(R.id.add_star_grid), 0);
		ListView gone = (ListView) currentFragment(nav).getView();
		waitFor(() -> sections(gone).get(1).size() == 10);
		assertTrue(ShadowToast.showedToast(nav.getString(R.string.locality_error)));
	}

	@Test // a member without a city
	public void topStarsWithoutACityToastAndHaveNoNearbyStars() throws Exception {
		// The backend member's city field is private, so reflection blanks it; this happens before
		// login so the session starts with no city.
		Field city = BackendState.Member.class.getDeclaredField("gpidCity");
		city.setAccessible(true);
		city.set(backend.state().memberByPseudo("martin"), "");
		NavigationActivity nav = login("martin", "martin");
		openDrawer(nav, "Personnalités");
		tapRow((GridView) currentFragment(nav).getView().findViewById(R.id.add_star_grid), 0);
		ListView top = (ListView) currentFragment(nav).getView();
		// More than four adapter items means at least one star has arrived beyond the section
		// headers.
		waitFor(() -> top.getAdapter().getCount() > 4);
		assertTrue(ShadowToast.showedToast(nav.getString(R.string.locality_error)));
		// With no city, the nearby section stays empty while the other sections still fill.
		assertTrue(sections(top).get(3).isEmpty());
	}

	@Test
	public void myFollowedStarsReloadAfterAnUnsubscribe() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Personnalités");
		click(currentFragment(nav).getView().findViewById(R.id.my_subscription_button));
		Fragment mine = currentFragment(nav);
		assertTrue(mine instanceof MesStarsFragment);
		assertEquals(Arrays.asList("DJ Oscar", "Hélène Marchand", "Julien Moreau", "Momo", "Nadia Caron", "Sophie Lambert", "Victor Delmas"),
				rows(list(mine, R.id.stars_list), 7));
		// `shown` forces a tall layout so the list footer is drawn and its explanatory text
		// becomes readable.
		assertTrue(shown(list(mine, R.id.stars_list)).contains(nav.getString(R.string.star_add_explaination)));

		tapRow(list(mine, R.id.stars_list), 1);
		View page = currentFragment(nav).getView();
		// The button label turns to the followed wording only once the backend confirms the
		// follow, which is the signal that the page has loaded.
		waitText(page, R.id.star_button_abonner, "Abonnement");
		click(page.findViewById(R.id.star_button_abonner));
		View settings = currentFragment(nav).getView();
		click(settings.findViewById(R.id.click_abon));
		waitText(settings, R.id.text_abonnement, "Vous n'êtes pas abonné(e)");
		// After unsubscribing, member 1's backend follows no longer include star 1.
		assertFalse(followed(1).contains(1));
		nav.onBackPressed();
		nav.onBackPressed();
		idle();
		// Returning twice reloads the followed list, so it now holds six names instead of seven.
		assertEquals(Arrays.asList("DJ Oscar", "Julien Moreau", "Momo", "Nadia Caron", "Sophie Lambert", "Victor Delmas"),
				rows(list(currentFragment(nav), R.id.stars_list), 6));
		ListView list = list(currentFragment(nav), R.id.stars_list);
		shown(list);
		// After `shown`, the last drawn child is the footer, and clicking it opens the category
		// grid just as the toolbar add entry does below.
		click(list.getChildAt(list.getChildCount() - 1));
		assertTrue(currentFragment(nav) instanceof AddStarCategoriesFragment);
		nav.onBackPressed();
		menu(nav, R.id.action_add);
		assertTrue(currentFragment(nav) instanceof AddStarCategoriesFragment);
	}

	/** The rows of a suggestion popup. */
	private static ListView popupList(Dialog popup) {
		// Row list inside the suggestion dialog, shared by the import and related-star popups.
		return (ListView) popup.findViewById(R.id.star_detail_popup_listview);
	}

	/**
	 * Clicks the add button drawn inside one popup row; row 0 is reused because each added star
	 * leaves the popup.
	 */
	private static void addSuggested(Dialog popup, int row) {
		ListView list = popupList(popup);
		// The row view is built straight from the adapter with no parent recycling, so its button
		// is reached even if the dialog was never laid out.
		click(list.getAdapter().getView(row, null, list).findViewById(R.id.star_list_suggest_button));
	}

	@Test
	public void importTheStarsFollowedOnFacebook() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		GridView grid = (GridView) openDrawer(nav, "Personnalités").getView().findViewById(R.id.add_star_grid);
		tapRow(grid, 12);
		// Tapping the import cell shows its suggestion popup at once, so the latest dialog is that
		// popup.
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Bernard Keller", "Louise Arnaud"), rows(popupList(popup), 2));
		// The add-all button is hidden for this member; the pro test below expects it visible.
		assertEquals(View.GONE, popup.findViewById(R.id.star_detail_popup_buttonadd).getVisibility());
		addSuggested(popup, 0);
		waitFor(() -> followed(1).contains(2));
		// Once star 2 is followed it drops out of the popup, leaving one row, which is again row
		// 0.
		assertEquals(Arrays.asList("Louise Arnaud"), rows(popupList(popup), 1));
		addSuggested(popup, 0);
		waitFor(() -> followed(1).contains(3));
		click(popup.findViewById(R.id.star_detail_popup_buttonok));
		assertFalse(popup.isShowing());

		tapRow(grid, 12);
		// With every suggested star followed, a second tap shows only a dialog saying there is
		// nothing left to import.
		assertTrue(latestDialogTexts().contains("Chouette, On dirait que vous êtes déjà abonné à toutes les personnalités que vous suivez sur Facebook !"));
	}

	@Test // no linked account
	public void importWithoutALinkedAccountOffersToLinkIt() {
		NavigationActivity nav = login("martin", "martin");
		GridView grid = (GridView) openDrawer(nav, "Personnalités").getView().findViewById(R.id.add_star_grid);
		tapRow(grid, 12);
		// Index 1 of the dialog texts is taken as the message body; the positive button then
		// starts the account-linking activity.
		assertTrue(latestDialogTexts().get(1).startsWith("Pour voir les personnalités que vous suivez sur Facebook et vous abonner"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(RattachementCompteFacebookActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The Twitter cell follows the same pattern but starts the other linking activity.
		tapRow(grid, 13);
		assertTrue(latestDialogTexts().get(1).contains("rattacher votre compte onAir à votre compte Twitter"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(RattachementCompteActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private static List<Alert> alerts(View page) {
		// The alert list is a generic LoadingListView, and the unchecked cast gives access to the
		// adapter's loaded alerts.
		return ((com.dramelio.ihm.LoadingListView<Alert>) page.findViewById(R.id.alerts_personnalite_listview)).getAdapter().getData();
	}

	@Test
	public void starProfileShowsLinksBuzzometerAndFilteredAlerts() throws Exception {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View page = openStar(nav, "Moreau").getView();
		assertEquals("Capitaine de l'équipe de rugby.", text(page, R.id.tv_descr));
		assertTrue(visibleTexts(nav).contains("Julien Moreau"));
		// Four alerts in total: three of type media and one newspaper, as the later filter steps
		// show.
		waitFor(() -> alerts(page).size() == 4);
		// Each filter button toggles one kind out of the list. Press off leaves the three media
		// alerts; media off as well leaves none; social off changes nothing.
		click(page.findViewById(R.id.presse_button));
		waitFor(() -> alerts(page).size() == 3 && alerts(page).stream().allMatch(a -> "media".equals(a.getCallType())));
		click(page.findViewById(R.id.media_button));
		waitFor(() -> alerts(page).isEmpty());
		click(page.findViewById(R.id.social_button));
		assertTrue(alerts(page).isEmpty());
		click(page.findViewById(R.id.presse_button));
		// Press back on, with media and social still off, leaves only the newspaper alert.
		waitFor(() -> alerts(page).size() == 1 && "newspaper".equals(alerts(page).get(0).getCallType()));
		click(page.findViewById(R.id.presse_button));
		click(page.findViewById(R.id.media_button)); // local, social and media/TV: no press
		waitFor(() -> alerts(page).size() == 3 && alerts(page).stream().allMatch(a -> "media".equals(a.getCallType())));

		// The chart data field is private in BarChart, so reflection reads what the profile passed
		// to the chart.
		Field chartData = BarChart.class.getDeclaredField("data");
		chartData.setAccessible(true);
		BarData data = (BarData) chartData.get(page.findViewById(R.id.chart));
		// Twelve month labels, the last of them the current month written in French.
		assertEquals(12, data.getXVals().size());
		assertEquals(new SimpleDateFormat("MMMM", Locale.FRANCE).format(new Date()), data.getXVals().get(11));
		// Adds each stack position across all bars; the totals 3, 1 and 0 match the four alerts
		// split by kind.
		float[] sums = new float[3];
		for (BarEntry e : ((com.github.mikephil.charting.data.BarDataSet) data.getDataSets().get(0)).getEntries())
			for (int i = 0; i < 3; i++) sums[i] += e.getVals()[i];
		assertTrue(Arrays.equals(new float[] {3, 1, 0}, sums));

		View touch = page.findViewById(R.id.star_touch);
		// A down at y=400 and a move and up at y=100 drag 300 pixels upward, which should leave
		// the sliding layout at its top position.
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
		touch.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(((SlidingLinearLayout) page.findViewById(R.id.sliding_layout)).isTop());

		click(page.findViewById(R.id.star_link_facebook));
		Fragment viewer = currentFragment(nav);
		assertTrue(viewer instanceof ViewerFragment);
		// The viewer wraps its WebView in other views, so a recursive search finds it.
		WebView web = findWebView(viewer.getView());
		assertEquals(MOREAU_PAGE, shadowOf(web).getLastLoadedUrl());
	}

	private static WebView findWebView(View v) {
		// Depth first, returning the first WebView met or null when the tree has none.
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}

	@Test // a star not followed, suggest a change, post from the photo, the social prompt
	public void unfollowedStarProfileSuggestPostAndSocialPrompt() {
		NavigationActivity nav = login("martin", "martin");
		View page = openStar(nav, "Moreau").getView();
		// This member does not follow the star, so the button shows the subscribe wording.
		waitText(page, R.id.star_button_abonner, "M'abonner");

		click(page.findViewById(R.id.star_editer));
		assertTrue(latestDialogTexts().contains("Souhaitez-vous suggérer une modification pour Julien Moreau ?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentFragment(nav) instanceof StarModifySuggestFragment);
		nav.onBackPressed();
		idle();
		// Tapping the star's photo opens the alert-posting screen.
		click(page.findViewById(R.id.iv_star));
		assertTrue(currentFragment(nav) instanceof AlertPlace);
		nav.onBackPressed();
		idle();

		// Without a linked social account, the social filter asks first, and the positive button
		// opens the account details.
		click(page.findViewById(R.id.social_button));
		assertTrue(latestDialogTexts().contains("Réseaux sociaux"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(currentFragment(nav) instanceof DetailAccountFragment);
	}

	@Test
	public void followAStarThenOneOfItsRelatedStars() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View page = openStar(nav, "Benali").getView();
		waitText(page, R.id.star_button_abonner, "M'abonner");
		click(page.findViewById(R.id.star_button_abonner));
		waitText(page, R.id.star_button_abonner, "Abonné");
		// A new follow is stored for member 1 and star 5 with the default frequency of two times a
		// day.
		waitFor(() -> backend.state().starFollows().stream().anyMatch(f -> f.memberId() == 1 && f.starId() == 5 && f.frequency().equals("09:00;19:00")));

		// The related-stars popup comes after the follow is confirmed, so the test waits until the
		// latest dialog holds its list.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.star_detail_popup_listview) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("Lola Star", "Paul Girard"), rows(popupList(popup), 2));
		assertEquals(View.GONE, popup.findViewById(R.id.star_detail_popup_buttonadd).getVisibility());
		addSuggested(popup, 0);
		waitFor(() -> followed(1).contains(9));
		click(popup.findViewById(R.id.star_detail_popup_buttonok));
		// Closing the popup leads to the subscription options dialog.
		assertTrue(latestDialogTexts().contains("Options d’abonnement"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);

		click(page.findViewById(R.id.star_button_abonner));
		// Once followed, the same button opens the subscription settings screen.
		assertTrue(currentFragment(nav) instanceof AbonnementFragment);
	}

	@Test // "add all" is offered to pro members
	public void aProMemberFollowsAllTheRelatedStars() {
		NavigationActivity nav = login("lea_pro", "leapro");
		View page = openStar(nav, "Benali").getView();
		waitText(page, R.id.star_button_abonner, "M'abonner");
		click(page.findViewById(R.id.star_button_abonner));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.star_detail_popup_listview) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("DJ Oscar", "Hélène Marchand", "Paul Girard"), rows(popupList(popup), 3));
		View addAll = popup.findViewById(R.id.star_detail_popup_buttonadd);
		assertEquals(View.VISIBLE, addAll.getVisibility());
		// The follow's frequency is filled in later, so the test waits for a non-empty value
		// before checking the single evening time.
		waitFor(() -> follow(3, 5) != null && !follow(3, 5).frequency().isEmpty()); // lea_pro's press alerts: 19h only
		assertEquals("19:00", follow(3, 5).frequency());
		click(addAll);
		// Add-all follows the three popup stars in addition to star 5.
		waitFor(() -> followed(3).containsAll(Arrays.asList(5, 1, 10, 13)));
		assertTrue(latestDialogTexts().contains("Options d’abonnement"));
	}

	@Test // E050
	public void theFollowLimitShowsTheServersMessage() throws Exception {
		BackendState st = backend.state();
		// `followStar` is private, so reflection adds three follows straight into backend state.
		// This raises member 1 from the seven followed stars seen above to ten.
		Method follow = BackendState.class.getDeclaredMethod("followStar", BackendState.Member.class, BackendState.Star.class, int.class, int.class, LocalDateTime.class);
		follow.setAccessible(true);
		for (int star : new int[] {2, 3, 4})
			follow.invoke(st, st.member(1), st.star(star), 0, 0, LocalDateTime.now());
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View page = openStar(nav, "Benali").getView();
		waitText(page, R.id.star_button_abonner, "M'abonner");
		click(page.findViewById(R.id.star_button_abonner));
		// Server refusals arrive as a toast, so the test waits for one.
		waitFor(() -> latestToast() != null);
		assertTrue(latestToast().startsWith("Vous suivez déjà 10 personnalités"));
		// A refused follow leaves the button's label and the backend follows unchanged.
		assertEquals("M'abonner", text(page, R.id.star_button_abonner));
		assertFalse(followed(1).contains(5));
	}

	private static View openSubscription(NavigationActivity nav, String star) {
		// Only works for a star the member already follows: it waits for the followed wording,
		// otherwise `waitText` never succeeds.
		View page = openStar(nav, star).getView();
		waitText(page, R.id.star_button_abonner, "Abonnement");
		click(page.findViewById(R.id.star_button_abonner));
		return currentFragment(nav).getView();
	}

	private static BackendState.StarFollow follow(int member, int star) {
		// First follow of the member and star pair, or null when there is none, so callers test
		// for null before reading fields.
		return backend.state().starFollows().stream().filter(f -> f.memberId() == member && f.starId() == star).findFirst().orElse(null);
	}

	@Test
	public void manageASubscription() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View view = openSubscription(nav, "Moreau");
		assertEquals("Vous êtes abonné(e)", text(view, R.id.text_abonnement));
		waitText(view, R.id.region, "Île-de-France");
		assertEquals("09:00;19:00", follow(1, 6).frequency());
		DiscreteSeekBar slider = (DiscreteSeekBar) view.findViewById(R.id.slider);
		// A follow with no perimeter of its own shows slider position 1 and gets the account's
		// area, which the backend then stores.
		waitFor(() -> slider.getProgress() == 1 && !follow(1, 6).perimeter().isEmpty()); // none of its own: the account's (2, département)

		click(view.findViewById(R.id.check_incognito));
		// Each checkbox saves at once, so the test waits on the backend flag rather than on the
		// view.
		waitFor(() -> follow(1, 6).secret());
		assertEquals("Vous suivez Julien Moreau en mode incognito : vos amis ne le voient pas.", text(view, R.id.text_incognito));
		assertEquals("Vous êtes abonné(e)", text(view, R.id.text_abonnement));
		click(view.findViewById(R.id.check_media));
		waitFor(() -> follow(1, 6).itwOnly());
		assertTrue(text(view, R.id.text_media).startsWith("Vous ne recevez que les alertes où Julien Moreau est interviewé, pas celles quand il joue un match"));

		slider.setProgress(2);
		// The perimeter is five fields separated by semicolons with one filled slot: position 2
		// fills the third, 3 the fourth (see the next test) and 4 the fifth.
		waitFor(() -> follow(1, 6).perimeter().equals("null;null;ChIJ_paris;null;null"));
		assertTrue(text(view, R.id.text_area).endsWith("dans votre région."));
		slider.setProgress(4);
		waitFor(() -> follow(1, 6).perimeter().equals("null;null;null;null;true"));

		click(view.findViewById(R.id.click_abon));
		waitText(view, R.id.text_abonnement, "Vous n'êtes pas abonné(e)");
		// Unsubscribing deletes the follow record instead of flagging it.
		assertNull(follow(1, 6));
		click(view.findViewById(R.id.check_incognito));
		// Any option touched while not subscribed first asks to subscribe; yes creates a follow
		// that already has that option set.
		assertTrue(latestDialogTexts().contains("Voulez-vous vous abonner à Julien Moreau ?"));
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> follow(1, 6) != null && follow(1, 6).secret());
		waitText(view, R.id.text_abonnement, "Vous êtes abonné(e)");
	}

	@Test // the saved perimeter, press options without notifications, a dead star
	public void savedPerimeterPressOptionsAndDeadStar() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View view = openSubscription(nav, "Moreau");
		waitText(view, R.id.region, "Île-de-France");
		DiscreteSeekBar first = (DiscreteSeekBar) view.findViewById(R.id.slider);
		waitFor(() -> first.getProgress() == 1 && !follow(1, 6).perimeter().isEmpty());
		first.setProgress(3);
		// A perimeter saved at position 3 must bring the slider back to 3 when the page is
		// reopened.
		waitFor(() -> follow(1, 6).perimeter().equals("null;null;null;ChIJ_paris;null"));
		nav.onBackPressed();
		nav.onBackPressed();
		idle();
		view = openSubscription(nav, "Moreau");
		DiscreteSeekBar slider = (DiscreteSeekBar) view.findViewById(R.id.slider);
		waitFor(() -> slider.getProgress() == 3);

		// Turns system notifications off through the NotificationManager shadow, so the next
		// subscription page shows its warning dialog.
		shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		nav.onBackPressed();
		nav.onBackPressed();
		idle();
		View dead = openSubscription(nav, "Delmas");
		assertTrue(latestDialogTexts().contains("Attention"));
		assertTrue(latestDialogTexts().get(1).startsWith("Pour accéder à cette option, vous devez activer les notifications."));
		// This follow has an empty frequency. Its page hides the slider and leaves the media
		// option without a listener.
		assertEquals("", follow(1, 8).frequency());
		assertEquals(View.GONE, dead.findViewById(R.id.slider).getVisibility());
		assertFalse(dead.findViewById(R.id.check_media).hasOnClickListeners());
		assertEquals("Vous recevez une alerte à chaque émission consacrée à Victor Delmas.", text(dead, R.id.text_media));
	}

	@Test // a member without a city has no area to send
	public void theSliderWithoutACitySendsNothing() throws Exception {
		// Blanks the member's city before login, as in the top-list test.
		Field city = BackendState.Member.class.getDeclaredField("gpidCity");
		city.setAccessible(true);
		city.set(backend.state().memberByPseudo("martin"), "");
		NavigationActivity nav = login("martin", "martin");
		View view = openSubscription(nav, "Marchand");
		((DiscreteSeekBar) view.findViewById(R.id.slider)).setProgress(2);
		// With no city, moving to position 2 still shows the region wording, but no perimeter is
		// saved and the follow keeps an empty one.
		idle();
		assertTrue(text(view, R.id.text_area).endsWith("dans votre région."));
		assertEquals("", follow(2, 1).perimeter());
	}

	@Test
	public void seeAStarsSubscribers() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View view = openSubscription(nav, "Marchand");
		click(view.findViewById(R.id.see_abonnement));
		Fragment fans = currentFragment(nav);
		assertTrue(fans instanceof MembersListFragment);
		ListView list = (ListView) fans.getView().findViewById(R.id.members_list);
		// For member rows, `rows` gives pseudos, here the two subscribers of this star.
		assertEquals(Arrays.asList("martin", "sentinelle"), rows(list, 2));
		tapRow(list, 0);
		// The member profile opens after its data loads, so the switch is awaited.
		waitFor(() -> currentFragment(nav) instanceof MemberDetailFragment);
		assertTrue(visibleTexts(currentFragment(nav).getView()).contains("Martin D."));
	}
}
