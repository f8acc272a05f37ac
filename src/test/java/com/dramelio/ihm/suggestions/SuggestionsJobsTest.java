/*
 * Drives the Suggestions screen as sentinelle. It checks the stars list and opens a star detail
 * from a row. After going back, it shows the programmes tab in the same list view and opens a
 * programme detail, whose first visible text is the built description line. The expected names and
 * counts come from the seeded backend state.
 */
package com.dramelio.ihm.suggestions;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsJobsTest extends AppHarness {

	@Test
	public void suggestedStarsAndProgrammes() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Suggestions");
		ListView list = (ListView) f.getView().findViewById(R.id.suggestion_list);
		// stars with the most alerts first
		assertEquals(Arrays.asList("DJ Oscar", "DJ et producteur."), rows(list).get(0));
		click(row(list, "Momo"));
		assertTrue(currentFragment(nav) instanceof StarDetailFragment);
		nav.onBackPressed();
		idle();
		// The list is looked up again from the fragment's current view, because coming back from
		// the back stack can give the fragment a new view, which would leave the old ListView
		// stale.
		list = (ListView) f.getView().findViewById(R.id.suggestion_list);
		click(f.getView().findViewById(R.id.emissions_button));
		// programmes sentinelle does not follow yet, the most followed first
		assertEquals(backend.state().programs().size() - 2, rows(list).size());
		assertEquals(Arrays.asList("Info Direct", "1 fans"), rows(list).get(0));
		click(row(list, "Info Direct"));
		assertTrue(currentFragment(nav) instanceof ProgramDetailFragment);
		assertEquals("Emission animée par Nora Haddad diffusée sur Info 24 tous les jours à 18:00", visibleTexts(currentFragment(nav).getView()).get(0));
	}
}
