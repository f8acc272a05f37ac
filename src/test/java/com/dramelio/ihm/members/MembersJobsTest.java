/*
 * Opens member profiles from each screen that links to one. It checks the profile's contents, the
 * follow toggle, the level and Facebook dialogs, and the lists a profile leads to. profileFromTop
 * taps a pseudo in the Top alerteurs list and returns the fragment on top. assertProfile checks
 * that a fragment is a MemberDetailFragment showing the given full name. Backend state is read
 * after actions to confirm that the app's requests reached it.
 */
package com.dramelio.ihm.members;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertsListFragment;
import com.dramelio.ihm.connection.AbonnementsFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.dramelio.SocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembersJobsTest extends AppHarness {

	/** Opens a member's profile from "Top alerteurs". */
	static Fragment profileFromTop(NavigationActivity nav, String pseudo) {
		// Finds the row by pseudo in the actus_list of the screen opened from the drawer, then
		// returns whatever fragment is on top.
		click(row(list(openDrawer(nav, "Top alerteurs"), R.id.actus_list), pseudo));
		return currentFragment(nav);
	}

	static void assertProfile(Fragment f, String name) {
		assertTrue(f instanceof MemberDetailFragment);
		assertEquals(name, ((TextView) f.getView().findViewById(R.id.member_detail_fullname)).getText().toString());
	}

	// profile from Top alerteurs, unfollow / follow, level dialog, Facebook link after a confirm
	@Test
	public void viewAMemberAndFollowHim() {
		NavigationActivity nav = login("martin", "martin");
		Fragment profile = profileFromTop(nav, "sentinelle");
		assertProfile(profile, "Sophie V.");
		// The level, the bio and the counters are matched as visible texts anywhere in the view,
		// not at fixed fields.
		assertTrue(visibleTexts(profile.getView()).containsAll(List.of("Sentinelle", "Je guette les plateaux.", "9", "18", "1")));

		Button follow = (Button) profile.getView().findViewById(R.id.member_button_follow);
		assertEquals("Ne plus suivre", follow.getText().toString());
		// Each tap changes both the label and the backend: the first removes member 2 following
		// member 1, and the second restores it.
		click(follow);
		assertEquals("Suivre", follow.getText().toString());
		assertFalse(backend.state().followsMember(2, 1));
		click(follow);
		assertEquals("Ne plus suivre", follow.getText().toString());
		assertTrue(backend.state().followsMember(2, 1));

		click(profile.getView().findViewById(R.id.member_button_level_info));
		assertEquals(List.of("Sentinelle", "Sentinelle : le plus haut niveau, réservé aux meilleurs alerteurs.", "OK"), latestDialogTexts());

		click(profile.getView().findViewById(R.id.member_link_facebook));
		// The link first asks for confirmation; only after the positive button is a VIEW intent
		// started.
		assertTrue(latestDialogTexts().contains("Vous allez quitter onAir pour ouvrir la page Facebook de Sophie V.. Continuer ?"));
		press(BUTTON_POSITIVE);
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://facebook.com/100003", browser.getDataString());
	}

	// every place that opens a profile (notification, own profile, poster link, thanks list, member list)
	@Test
	public void profileOpensFromEachPlace() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		click(row(list(openDrawer(nav, "Activité"), R.id.notification_list), "martin vous suit désormais."));
		assertProfile(currentFragment(nav), "Martin D.");

		Fragment me = profileFromTop(nav, "sentinelle");
		assertProfile(me, "Sophie V.");
		// On the viewer's own profile, the follow button is GONE.
		assertEquals(android.view.View.GONE, me.getView().findViewById(R.id.member_button_follow).getVisibility());

		// Goes from the member's alerts list to one alert, then to its info dialog, whose poster
		// line links back to the profile.
		click(me.getView().findViewById(R.id.member_detail_alerts_nb));
		tapRow(list(currentFragment(nav), R.id.alerts_listview), "Hélène Marchand sur Télé Nation");
		Fragment alert = currentFragment(nav);
		click(alert.getView().findViewById(R.id.alert_detail_infos));
		// Finds the TextView whose text starts with the poster line and taps the link inside it.
		tapLink((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView
				&& ((TextView) v).getText().toString().startsWith("Alerte postée par sentinelle")));
		assertProfile(currentFragment(nav), "Sophie V.");

		alert = back(nav);
		click(alert.getView().findViewById(R.id.alert_detail_thank_number));
		ListView thanks = list(currentFragment(nav), R.id.media_listview);
		click(row(thanks, "Merci pour l'alerte !"));
		Fragment martin = currentFragment(nav);
		assertProfile(martin, "Martin D.");

		click(martin.getView().findViewById(R.id.member_detail_friends_nb));
		Fragment friends = currentFragment(nav);
		assertTrue(friends instanceof MembersListFragment);
		tapRow(list(friends, R.id.members_list), "sentinelle (Sophie V.)");
		assertProfile(currentFragment(nav), "Sophie V.");

		// left before the replies of the server arrive
		friends = back(nav);
		ListView members = list(friends, R.id.members_list);
		// The profile is opened and closed while this thread holds the backend state's lock, with
		// only the main looper run. The idle after the block lets the pending work finish, and the
		// friends list must still be on top.
		synchronized (backend.state()) {
			int p = pos(members, "sentinelle (Sophie V.)");
			// The position counts header views, while the id is the adapter position p.
			members.performItemClick(row(members, "sentinelle (Sophie V.)"), p + members.getHeaderViewsCount(), p);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(currentFragment(nav) instanceof MemberDetailFragment);
			nav.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
		}
		idle();
		assertTrue(currentFragment(nav) == friends);

		// given its member in its arguments only
		MemberDetailFragment byArguments = new MemberDetailFragment();
		Bundle args = new Bundle();
		// The member arrives only as JSON in EXTRA_MEMBER, with an id and a pseudo; the full name
		// shown must be filled from elsewhere.
		args.putString(MemberDetailFragment.EXTRA_MEMBER, "{\"id_member\": 2, \"pseudo\": \"martin\"}");
		byArguments.setArguments(args);
		nav.startStackedFragment(byArguments);
		idle();
		assertProfile(currentFragment(nav), "Martin D.");
	}

	// a member's subscriptions, stars then programmes
	@Test
	public void seeAMembersSubscriptions() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment martin = profileFromTop(nav, "martin");
		// The stars counter on the profile is checked before it is tapped.
		assertEquals("8", ((TextView) martin.getView().findViewById(R.id.member_detail_stars_nb)).getText().toString());
		click(martin.getView().findViewById(R.id.member_detail_stars_nb));
		Fragment subs = currentFragment(nav);
		assertTrue(subs instanceof AbonnementsFragment);
		// The tabs live in the subscriptions fragment's child manager, so the current tab is
		// looked up again after switching to programmes.
		Fragment tab = subs.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		String stars = rows(list(tab, R.id.stars_list));
		for (String name : List.of("Hélène Marchand", "Bernard Keller", "Amina Benali", "DJ Oscar", "Nadia Caron"))
			assertTrue(stars, stars.contains(name));
		assertEquals(5, list(tab, R.id.stars_list).getAdapter().getCount());

		click(subs.getView().findViewById(R.id.program_button));
		tab = subs.getChildFragmentManager().findFragmentById(R.id.fragment_container);
		String programs = rows(list(tab, R.id.programs_list));
		for (String name : List.of("L'Invité de midi", "Matin Sport", "Info Direct"))
			assertTrue(programs, programs.contains(name));
		// The activity is rebuilt and left to settle; no assertion follows, so the test only
		// requires this step not to throw.
		nav.recreate(); // turning the phone: the system builds the screens again, this one from its arguments
		idle();
	}

	// a member's posted alerts, then his friends
	@Test
	public void seeAMembersAlertsAndFriends() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment martin = profileFromTop(nav, "martin");
		click(martin.getView().findViewById(R.id.member_detail_alerts_nb));
		Fragment alerts = currentFragment(nav);
		assertTrue(alerts instanceof AlertsListFragment);
		ListView list = list(alerts, R.id.alerts_listview);
		// The row count must equal the backend's count of alerts posted by member 2.
		assertEquals(backend.state().alertsPostedBy(2).size(), list.getAdapter().getCount());
		tapRow(list, "Hélène Marchand sur Onde Libre");
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);

		// Two Back presses: from the alert to the alerts list, then to the profile.
		back(nav);
		martin = back(nav);
		click(martin.getView().findViewById(R.id.member_detail_friends_nb));
		assertEquals("[sentinelle (Sophie V.)]\n", rows(list(currentFragment(nav), R.id.members_list)));
	}
}
