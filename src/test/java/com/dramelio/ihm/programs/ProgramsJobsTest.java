/*
 * Checks the programmes area. This covers the Emissions list grouped by media, with TV, radio and
 * web tabs, and search by name. It also covers a programme's page with normal and incognito
 * follows, links, alerts and fans, and the programmes a member follows, reached from the
 * top-alerters ranking. Local helpers expand a media row, read a cell's background colour, look up
 * a follow record in the backend and open fixed programmes by path. The tests compare the screen
 * with the backend's records after each action.
 */
package com.dramelio.ihm.programs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dramelio.dramelio.R;
import com.dramelio.entities.Alert;
import com.dramelio.ihm.LoadingListView;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertsInvitesListFragment;
import com.dramelio.ihm.connection.AbonnementsFragment;
import com.dramelio.ihm.feedback.ProgramSuggestFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.members.MembersListFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.stars.StarsTestSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import replacement.backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProgramsJobsTest extends StarsTestSteps {

	/** Taps a media row of the Emissions list and gives the cells shown under it. */
	private static ViewGroup expand(ListView list, int row) {
		// The adapter builds a fresh view for the row; clicking its top layout fills its programme
		// layout, which is what gets returned.
		View media = list.getAdapter().getView(row, null, list);
		click(media.findViewById(R.id.program_top_layout));
		return (ViewGroup) media.findViewById(R.id.progam_layout);
	}

	private static int background(View cell) {
		// Cells are expected to carry a ColorDrawable background; any other drawable makes the
		// cast fail.
		return ((ColorDrawable) cell.getBackground()).getColor();
	}

	@Test
	public void browseProgrammesByMediaType() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment emissions = openDrawer(nav, "Emissions");
		ListView list = list(emissions, R.id.programs_list);
		assertEquals(Arrays.asList("Canal Est", "Info 24", "Télé Nation"), rows(list, 3));
		ViewGroup programs = expand(list, 2);
		// The expanded media holds three children: two programmes, then the suggestion cell.
		assertEquals(3, programs.getChildCount());
		TextView followed = (TextView) programs.getChildAt(0).findViewById(R.id.program_fullname);
		TextView other = (TextView) programs.getChildAt(1).findViewById(R.id.program_fullname);
		assertEquals("Le 20 heures", followed.getText().toString());
		assertEquals("20:00 - Paul Berger", text(programs.getChildAt(0), R.id.program_subTitle));
		// A programme the member follows has its name in orange; the others use a different
		// colour.
		assertEquals(nav.getResources().getColor(R.color.onair_orange), followed.getCurrentTextColor());
		assertEquals("Soirée Cinéma", other.getText().toString());
		assertFalse(other.getCurrentTextColor() == nav.getResources().getColor(R.color.onair_orange));
		assertEquals(Arrays.asList("+ Suggérer une émission"), visibleTexts(programs.getChildAt(2)));

		click(emissions.getView().findViewById(R.id.radio_button));
		assertEquals(Arrays.asList("Info 24", "Onde Libre", "Radio Cité", "Radio Horizon"), rows(list, 4));
		programs = expand(list, 2);
		assertEquals("Radio Cité Matin", text(programs.getChildAt(0), R.id.program_fullname));
		// Programme cells alternate backgrounds: white for the first, light gray for the second.
		assertEquals(nav.getResources().getColor(R.color.onair_white), background(programs.getChildAt(0)));
		assertEquals("Le Grand Débat", text(programs.getChildAt(1), R.id.program_fullname));
		assertEquals(nav.getResources().getColor(R.color.onair_gray_light), background(programs.getChildAt(1)));
		// The third child is the suggestion cell, which opens the suggest screen.
		click(programs.getChildAt(2));
		assertTrue(currentFragment(nav) instanceof ProgramSuggestFragment);

		nav.onBackPressed();
		idle();
		// The current fragment is read again after going back, and its view is used for the web
		// tab.
		emissions = currentFragment(nav);
		click(emissions.getView().findViewById(R.id.web_button));
		assertEquals(Arrays.asList("Podcast Club", "WebTV Direct"), rows(list(emissions, R.id.programs_list), 2));
	}

	@Test
	public void searchProgrammesByName() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Emissions");
		Fragment found = search(nav, "heures");
		// Search results appear in the followed-programmes fragment, but without its add hint or
		// its add action.
		assertTrue(found instanceof MesProgramFragment);
		ListView list = list(found, R.id.programs_list);
		assertEquals(Arrays.asList("Le 20 heures"), rows(list, 1));
		assertFalse(shown(list).contains(nav.getString(R.string.program_add_explaination)));
		assertFalse(toolbarItem(nav, R.id.action_add).isVisible());
		tapRow(list, 0);
		assertTrue(currentFragment(nav) instanceof ProgramDetailFragment);
		assertTrue(visibleTexts(nav).contains("Le 20 heures"));
	}

	private static BackendState.ProgramFollow follow(int member, int program) {
		// Returns null when the member does not follow the programme, which the assertNull checks
		// rely on.
		return backend.state().programFollows().stream().filter(f -> f.memberId() == member && f.programId() == program).findFirst().orElse(null);
	}

	/** Emissions, TV, Canal Est, Matin Sport: a programme sentinelle does not follow. */
	private static View openMatinSport(NavigationActivity nav) {
		ListView list = list(openDrawer(nav, "Emissions"), R.id.programs_list);
		rows(list, 3);
		click(expand(list, 0).getChildAt(0));
		return currentFragment(nav).getView();
	}

	@Test
	public void followIncognitoAndUnfollowAProgramme() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View page = openMatinSport(nav);
		// Waiting for the follow state means the page has loaded before the fan count is read.
		waitText(page, R.id.program_button_abonner, "S'abonner");
		assertEquals("Fans (1)", text(page, R.id.program_button_fan));
		ToggleButton incognito = (ToggleButton) page.findViewById(R.id.program_button_incognito);

		// Tapping incognito while not following asks whether to subscribe; answering no leaves the
		// toggle off and stores no follow.
		click(incognito);
		assertTrue(latestDialogTexts().contains("Voulez-vous vous abonner à Matin Sport ?"));
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(incognito.isChecked());
		assertNull(follow(1, 7));

		click(incognito);
		// Answering yes creates a secret follow and raises the fan count by one.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitText(page, R.id.program_button_abonner, "Se désabonner");
		assertTrue(follow(1, 7).secret());
		assertEquals("Fans (2)", text(page, R.id.program_button_fan));
		assertEquals("Vous suivez Matin Sport en mode incognito : vos amis ne le voient pas.", text(page, R.id.program_incognito_txt));

		click(incognito);
		// Tapping incognito while following makes the follow public; the record is polled until
		// its secret flag turns false.
		waitFor(() -> !follow(1, 7).secret());
		assertEquals("Vos amis voient que vous suivez Matin Sport.", text(page, R.id.program_incognito_txt));

		// Unsubscribing deletes the follow and brings the count back down.
		click(page.findViewById(R.id.program_button_abonner));
		waitText(page, R.id.program_button_abonner, "S'abonner");
		assertNull(follow(1, 7));
		assertEquals("Fans (1)", text(page, R.id.program_button_fan));
	}

	private static View openLe20Heures(NavigationActivity nav) {
		openDrawer(nav, "Emissions");
		ListView list = list(search(nav, "heures"), R.id.programs_list);
		rows(list, 1);
		tapRow(list, 0);
		return currentFragment(nav).getView();
	}

	@Test // the links open the browser
	public void programmeLinksOpenTheBrowser() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View page = openLe20Heures(nav);
		waitText(page, R.id.program_button_abonner, "Se désabonner");
		click(page.findViewById(R.id.program_link_web));
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example.org/20h", web.getDataString());
		click(page.findViewById(R.id.program_link_twitter));
		assertEquals("http://twitter.com/le20h", nextStarted().getDataString());
		// This link starts no activity for this programme, so nextStarted gives null.
		page.findViewById(R.id.program_link_facebook).performClick();
		assertNull(nextStarted());

		openDrawer(nav, "Emissions");
		ListView list = list(search(nav, "Live"), R.id.programs_list); // aired on some days only: every day is named
		rows(list, 1);
		tapRow(list, 0);
		// Each day the programme airs on is named, and the days are joined with "et".
		assertEquals("Emission animée par Tom Garnier diffusée sur WebTV Direct le Mercredi et Vendredi à 19:00", visibleTexts(currentFragment(nav).getView()).get(0));
	}

	@Test
	public void aProgrammesAlerts() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		click(openLe20Heures(nav).findViewById(R.id.program_button_alert));
		Fragment alerts = currentFragment(nav);
		assertTrue(alerts instanceof AlertsInvitesListFragment);
		LoadingListView<Alert> list = (LoadingListView<Alert>) alerts.getView().findViewById(R.id.alerts_invites_listview);
		// The adapter's data loads asynchronously, so the test waits for four entries before
		// reading them.
		waitFor(() -> list.getAdapter().getData().size() == 4);
		List<String> stars = list.getAdapter().getData().stream().map(a -> a.getStar().getFullname()).collect(Collectors.toList());
		assertEquals(Arrays.asList("Amina Benali", "DJ Oscar", "Paul Girard", "Hélène Marchand"), stars);
		// On this row the emission_name view holds the star's full name.
		assertEquals("Hélène Marchand", text(list.getAdapter().getView(3, null, list), R.id.emission_name));
		tapRow(list, 3);
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
	}

	@Test
	public void aProgrammesFans() {
		NavigationActivity nav = login("martin", "martin");
		View page = openLe20Heures(nav);
		// The fan count is awaited before it is tapped.
		waitText(page, R.id.program_button_fan, "Fans (1)");
		click(page.findViewById(R.id.program_button_fan));
		Fragment fans = currentFragment(nav);
		assertTrue(fans instanceof MembersListFragment);
		ListView list = list(fans, R.id.members_list);
		assertEquals(Arrays.asList("sentinelle"), rows(list, 1));
		tapRow(list, 0);
		// The member page appears only after its data loads, hence the wait.
		waitFor(() -> currentFragment(nav) instanceof MemberDetailFragment);
		assertTrue(visibleTexts(currentFragment(nav).getView()).contains("Sophie V."));
	}

	/** Top alerteurs, a member's profile, its subscriptions count, then the Emissions tab. */
	private static Fragment programmesOf(NavigationActivity nav, int rank) {
		ListView top = list(openDrawer(nav, "Top alerteurs"), R.id.actus_list);
		// Waits until the ranking has a row at the requested rank.
		waitFor(() -> top.getAdapter().getCount() > rank);
		click(top.getAdapter().getView(rank, null, top));
		waitFor(() -> currentFragment(nav) instanceof MemberDetailFragment);
		click(currentFragment(nav).getView().findViewById(R.id.member_detail_stars_nb));
		Fragment subscriptions = currentFragment(nav);
		assertTrue(subscriptions instanceof AbonnementsFragment);
		click(subscriptions.getView().findViewById(R.id.program_button));
		// The Emissions tab's content is a child fragment in the subscriptions screen's container,
		// so it is fetched from the child fragment manager.
		return subscriptions.getChildFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void aMembersAndMyFollowedProgrammes() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		// Rank 1 is another member, whose list shows neither the add hint nor the add action.
		Fragment hers = programmesOf(nav, 1);
		ListView list = list(hers, R.id.programs_list);
		assertEquals(Arrays.asList("Nuit Libre"), rows(list, 1));
		assertFalse(shown(list).contains(nav.getString(R.string.program_add_explaination)));
		assertFalse(toolbarItem(nav, R.id.action_add).isVisible());

		// Rank 0 shows the logged-in member's own programmes, with both the add hint and the add
		// action.
		Fragment mine = programmesOf(nav, 0);
		assertTrue(mine instanceof MesProgramFragment);
		list = list(mine, R.id.programs_list);
		assertEquals(Arrays.asList("Le 20 heures", "Le 7/9"), rows(list, 2));
		assertTrue(shown(list).contains(nav.getString(R.string.program_add_explaination)));
		assertTrue(toolbarItem(nav, R.id.action_add).isVisible());
		// The last child is the add-hint row; tapping it opens the full programmes list by media.
		click(list.getChildAt(list.getChildCount() - 1));
		Fragment add = currentFragment(nav);
		assertTrue(add instanceof ProgramsListFragment);
		assertEquals(Arrays.asList("Canal Est", "Info 24", "Télé Nation"), rows(list(add, R.id.programs_list), 3));
		nav.onBackPressed();
		idle();
		// After going back, the Emissions tab is chosen again and its list is read from the child
		// container once more.
		click(currentFragment(nav).getView().findViewById(R.id.program_button));
		list = list(currentFragment(nav).getChildFragmentManager().findFragmentById(R.id.fragment_container), R.id.programs_list);
		rows(list, 2);
		tapRow(list, 1);
		assertTrue(currentFragment(nav) instanceof ProgramDetailFragment);
		assertTrue(visibleTexts(nav).contains("Le 7/9"));
	}
}
