/*
 * Checks the Top alerteurs screen as martin: the first-posters view, then the overall and weekly
 * counts against the seeded backend state. It then checks that opening a member while the server
 * root is unreachable keeps the screen and shows a toast, and that the same click opens the member
 * once the root is restored.
 */
package com.dramelio.ihm.topalerteurs;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TopAlerteursJobsTest extends AppHarness {

	@Test
	public void topPostersByPeriod() {
		NavigationActivity nav = login("martin", "martin");
		Fragment f = openDrawer(nav, "Top alerteurs");
		ListView list = (ListView) f.getView().findViewById(R.id.actus_list);
		assertEquals("sentinelle", rows(list).get(0).get(0));
		assertTrue(rows(list).get(0).get(1).startsWith("Premier(e) à alerter "));
		click(f.getView().findViewById(R.id.general_button));
		assertEquals(Arrays.asList("sentinelle", backend.state().alertsPostedBy(1).size() + " alertes postées"), rows(list).get(0));
		assertEquals(Arrays.asList("martin", backend.state().alertsPostedBy(2).size() + " alertes postées"), rows(list).get(2));
		click(f.getView().findViewById(R.id.week_button));
		// The expected weekly count uses the test's own clock, LocalDateTime.now(), so the
		// assertion only holds while the backend's notion of now gives the same seven-day window.
		long week = backend.state().alertsPostedBy(1).stream().filter(a -> a.added().isAfter(java.time.LocalDateTime.now().minusDays(7))).count();
		assertEquals(week + " alertes postées", rows(list).get(0).get(1));
		// The current root is saved so the finally block can put it back even if the click throws,
		// which lets the next click and later tests reach the backend.
		String server = System.getProperty("onair.server.root");
		System.setProperty("onair.server.root", "http://127.0.0.1:9/");
		try {
			click(row(list, "lea_pro")); // no network: the error is told and the list stays
		} finally {
			System.setProperty("onair.server.root", server);
		}
		// Reference comparison: the very same fragment is still shown, so the failed request did
		// not navigate.
		assertTrue(currentFragment(nav) == f);
		assertNotNull(latestToast());
		click(row(list, "lea_pro"));
		assertTrue(currentFragment(nav) instanceof MemberDetailFragment);
		assertTrue(visibleTexts(currentFragment(nav).getView()).contains("Léa F."));
	}
}
