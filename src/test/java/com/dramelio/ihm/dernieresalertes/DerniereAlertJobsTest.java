/*
 * A Robolectric test of the latest-alerts screen opened from the drawer. It checks how many rows
 * there are and what the first row shows, and that tapping a row opens the fragment for that
 * alert's kind: a local event, a press item or a broadcast. It also checks that opening a
 * broadcast alert marks it as read in the backend. Finally it empties the backend's alert list and
 * checks that the screen shows its empty text.
 */
package com.dramelio.ihm.dernieresalertes;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import static com.dramelio.FeedSteps.held;
import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DerniereAlertJobsTest extends AppHarness {

	@Test
	public void latestAlertsOpenByTheirKind() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Dernières alertes");
		ListView list = (ListView) f.getView().findViewById(R.id.actus_list);
		// the 20 latest alerts of all kinds, the last posted first
		assertEquals(20, rows(list).size());
		// The first row holds the title, the hour and a line made of the channel, the programme
		// and a date five days from today in dd/MM; it is computed from `LocalDate.now()` so it
		// matches the backend fixture.
		assertEquals(Arrays.asList("Amina Benali en interview", "20:00", "Télé Nation - Le 20 heures, le " + LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("dd/MM")) + " à 20:00"), rows(list).get(0));
		click(row(list, "Momo en spectacle"));
		assertTrue(currentFragment(nav) instanceof AlertLocaleFragment);
		nav.onBackPressed();
		idle();
		click(row(list, "Nadia Caron, la voix de l'été"));
		assertTrue(currentFragment(nav) instanceof AlertPresseFragment);
		nav.onBackPressed();
		idle();
		click(row(list, "Amina Benali en interview"));
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		// The read mark is looked up for member 1 against the alert whose star id and programme id
		// are both 5.
		assertTrue(backend.state().hasRead(1, backend.state().alerts().stream().filter(a -> a.starId() == 5 && a.programId() == 5).findFirst().get().id()));
		// no alert at all: the screen's own empty text instead of a crash
		synchronized (backend.state()) {
			// The clear runs while holding the backend state's monitor, so code that locks the
			// same object cannot see the list half emptied.
			held("alerts").clear();
		}
		f = openDrawer(nav, "Dernières alertes");
		assertTrue(visibleTexts(f.getView()).contains("Il n'y a rien à afficher pour le moment."));
	}
}
