/*
 * Checks the navigation activity shell: which drawer rows a member sees, the toolbar actions each
 * screen sets, the Back sequence, and the unread counters beside drawer rows. rebuilt saves the
 * activity's state, passes it through a Parcel and starts a new activity from it, so the drawer
 * can be compared before and after.
 */
package com.dramelio.ihm.navigation;

import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.agencemedia.AgenceMediaFragment;
import com.dramelio.ihm.alantenne.AlantenneFragment;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.mesalertes.AlertsListSwitchFragment;
import com.dramelio.ihm.notifications.NotificationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static com.dramelio.FeedSteps.drawer;
import static com.dramelio.FeedSteps.loginAgain;
import static com.dramelio.FeedSteps.menu;
import static com.dramelio.FeedSteps.post;
import static com.dramelio.FeedSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The NavigationActivity shell: drawer gates, toolbar actions, Back; and the drawer counters. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobsTest extends AppHarness {

	@Test
	public void drawerRowsFollowCreditAndLevel() {
		// sentinelle: credit 12, level Sentinelle; martin: credit 0, level 1
		NavigationActivity nav = login("sentinelle", "sentinelle");
		// Read here as a map from each drawer row's label to its counter text.
		Map<String, String> rows = drawer(nav);
		assertTrue(rows.keySet().containsAll(Arrays.asList("Dernières alertes", "Alertes manquantes", "Top alerteurs")));
		// the screen the system rebuilds from its saved state (rotation, process restore) keeps them
		assertEquals(rows.keySet(), drawer(rebuilt(nav)).keySet());
		rows = drawer(loginAgain("martin", "martin"));
		assertFalse(rows.containsKey("Dernières alertes"));
		assertFalse(rows.containsKey("Alertes manquantes"));
		assertTrue(rows.containsKey("Top alerteurs"));
		// The second member's drawer has 14 rows in total.
		assertEquals(14, rows.size());
	}

	/** The activity rebuilt from the state it saved, carried through a Parcel as the system does. */
	static NavigationActivity rebuilt(NavigationActivity nav) {
		Bundle state = new Bundle();
		// Saves the state the way the framework does before the activity is destroyed.
		new Instrumentation().callActivityOnSaveInstanceState(nav, state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// Rewinds the parcel before reading. The activity's class loader is passed so that app
		// classes inside the state resolve.
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(NavigationActivity.class.getClassLoader());
		// Uses the same intent with the restored bundle, giving a new activity instance rather
		// than the old one.
		return Robolectric.buildActivity(NavigationActivity.class, nav.getIntent()).setup(restored).get();
	}

	@Test
	public void toolbarShowsTheActionsTheScreenRegisters() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		assertTrue(currentFragment(nav) instanceof AlantenneFragment);
		// Each screen replaces the menu: one action here, none on the agenda, two on Alerter.
		assertEquals(Arrays.asList("Filtrer"), menu(nav));
		openDrawer(nav, "Agenda média");
		assertEquals(Arrays.asList(), menu(nav));
		openDrawer(nav, "Alerter");
		assertEquals(Arrays.asList("Trier", "Rechercher"), menu(nav));
	}

	@Test
	public void backLeavesADetailThenAsksTwiceBeforeLeaving() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment agenda = openDrawer(nav, "Agenda média");
		click(row((ListView) agenda.getView().findViewById(R.id.actus_list), "Julien Moreau"));
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		nav.onBackPressed();
		idle();
		assertTrue(currentFragment(nav) instanceof AgenceMediaFragment);
		assertFalse(nav.isFinishing());
		// At the root, the first Back only shows a warning toast; the second finishes the
		// activity.
		nav.onBackPressed();
		assertEquals("Appuyez encore une fois sur Retour pour quitter", latestToast());
		assertFalse(nav.isFinishing());
		nav.onBackPressed();
		assertTrue(nav.isFinishing());
	}

	@Test
	public void drawerCountersComeFromTheBackendAndHideOnOpening() {
		// the press articles were read on another phone: no press counter
		backend.state().alerts().stream().filter(a -> a.kind() == 2)
				.forEach(a -> post("alert/getAlertWithId", "{\"id_alert\":" + a.id() + ",\"id_member\":1}"));
		NavigationActivity nav = login("sentinelle", "sentinelle");
		// The expected counters are computed from the backend: member 1's unread received alerts
		// and unread notifications.
		long alerts = backend.state().receivedBy(1).keySet().stream().filter(a -> !backend.state().hasRead(1, a)).count();
		long notifs = backend.state().notificationsOf(1).stream().filter(n -> !n.read()).count();
		Map<String, String> rows = drawer(nav);
		assertEquals("" + alerts, rows.get("Mes alertes"));
		assertEquals("" + notifs, rows.get("Activité"));
		// Every press alert was fetched beforehand for member 1, so the press row's counter is
		// empty.
		assertEquals("", rows.get("Revue de Presse"));
		assertTrue(openDrawer(nav, "Mes alertes") instanceof AlertsListSwitchFragment);
		// Opening a screen clears its own counter in the drawer.
		assertEquals("", drawer(nav).get("Mes alertes"));
		assertTrue(openDrawer(nav, "Activité") instanceof NotificationsFragment);
		assertEquals("", drawer(nav).get("Activité"));
	}
}
