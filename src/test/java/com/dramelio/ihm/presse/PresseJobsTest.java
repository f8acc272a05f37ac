/*
 * Exercises the press review screen: its period buttons, and the interview-only toggle kept in the
 * activity's preferences. It also covers grouping a star's several articles into one expandable
 * row, and the empty-period message. titles keeps the first visible text of each row. The test
 * reads the backend to check the read flag set by opening an article. It also deletes yesterday's
 * press alerts from the backend before reloading that period.
 */
package com.dramelio.ihm.presse;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertPresseFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import replacement.backend.BackendState;

import static com.dramelio.FeedSteps.held;
import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PresseJobsTest extends AppHarness {

	static List<String> titles(ListView list) {
		// rows gives each row's texts as a list; index 0 is the title, or the star name for a
		// grouped row.
		return Arrays.asList(rows(list).stream().map(r -> r.get(0)).toArray(String[]::new));
	}

	@Test
	public void pressReviewByPeriodWithTheInterviewToggle() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Revue de Presse");
		ListView list = (ListView) f.getView().findViewById(R.id.actus_list);
		// today, interviews only (the stored default)
		assertEquals(Arrays.asList("Nadia Caron, la voix de l'été", "Hélène Marchand : « Notre priorité, c'est l'emploi »"), titles(list));
		// the toggle on the last row
		TextView toggle = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itw_but);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		assertEquals("Voir tous les articles", toggle.getText().toString());
		click(toggle);
		// getInt returns 1 when the key is missing, so reading 0 proves the click stored the new
		// value.
		assertEquals(0, nav.getPreferences(Context.MODE_PRIVATE).getInt("Interview", 1));
		// With every article shown, the star's two articles collapse into one row holding a count,
		// a notice and the toggle.
		assertEquals(Arrays.asList(Arrays.asList("Nadia Caron, la voix de l'été"), Arrays.asList("Hélène Marchand", "2 articles", "Vous voyez tous les articles", "Ne voir que les interviews")), rows(list));
		assertEquals("Ne voir que les interviews", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itw_but)).getText().toString());
		ListView articles = (ListView) row(list, "2 articles").findViewById(R.id.super_listview);
		assertEquals(View.VISIBLE, articles.getVisibility());
		assertEquals(Arrays.asList(Arrays.asList("Hélène Marchand : « Notre priorité, c'est l'emploi »"), Arrays.asList("Hélène Marchand en visite à Marseille")), rows(articles));
		click(articles.getAdapter().getView(1, null, articles));
		assertTrue(currentFragment(nav) instanceof AlertPresseFragment);
		nav.onBackPressed();
		idle();
		// The chevron hides the nested article list again.
		click(row(list, "2 articles").findViewById(R.id.chevron));
		assertEquals(View.GONE, row(list, "2 articles").findViewById(R.id.super_listview).getVisibility());
		click(f.getView().findViewById(R.id.yesterday_button));
		assertEquals(Arrays.asList("Julien Moreau se confie avant la finale"), titles(list));
		click(f.getView().findViewById(R.id.week_button));
		assertEquals(4, rows(list).size());
		click(row(list, "DJ Oscar prépare un nouvel album").findViewById(R.id.main_layout_cell));
		assertTrue(currentFragment(nav) instanceof AlertPresseFragment);
		// The alert to check is found by kind 2 and star id 10; hasRead(1, id) then proves the tap
		// marked it read for member 1.
		int album = backend.state().alerts().stream().filter(a -> a.kind() == 2 && a.starId() == 10).findFirst().get().id();
		assertTrue(backend.state().hasRead(1, album));
		nav.onBackPressed();
		idle();
		Button all = (Button) f.getView().findViewById(R.id.tomorrow_button); // period code 2: every period
		assertEquals("Tout", all.getText().toString());
		click(all);
		assertEquals(Arrays.asList("Nadia Caron, la voix de l'été", "Hélène Marchand", "Julien Moreau se confie avant la finale", "DJ Oscar prépare un nouvel album"), titles(list));
		synchronized (backend.state()) {
			// Removing every kind-2 alert that starts yesterday, under the state's monitor,
			// empties that period for the reload below.
			held("alerts").values().removeIf(a -> ((BackendState.Alert) a).kind() == 2 && ((BackendState.Alert) a).start().toLocalDate().equals(LocalDate.now().minusDays(1)));
		}
		click(f.getView().findViewById(R.id.yesterday_button));
		// An empty period hides the list and shows a message in its place.
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(visibleTexts(f.getView()).contains("Aucune alerte pour cette période"));
	}
}
