/*
 * Checks the media agenda against backend state. hours() computes the expected start times for a
 * day straight from the backend's alerts, and the test compares them with each row's second cell
 * after the yesterday, week and tomorrow buttons. Tomorrow's alerts are then deleted to check the
 * empty state, and opening a row must mark it read in the backend.
 */
package com.dramelio.ihm.agencemedia;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import replacement.backend.BackendState;

import static com.dramelio.FeedSteps.held;
import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AgenceMediaJobsTest extends AppHarness {

	/** Start times of the media alerts broadcast on that day, in broadcast order. */
	static List<String> hours(LocalDate day) {
		// Keeps kind 1 alerts that are their own primary and start on that day, sorts them by
		// start and formats each as HH:mm; alerts at 20:00 and 07:30 give ["07:30", "20:00"].
		return backend.state().alerts().stream().filter(a -> a.kind() == 1 && a.primaryId() == a.id() && a.start().toLocalDate().equals(day))
				.sorted((a, b) -> a.start().compareTo(b.start())).map(a -> a.start().format(DateTimeFormatter.ofPattern("HH:mm")))
				.collect(Collectors.toList());
	}

	@Test
	public void agendaByYesterdayTodayTomorrowAndWeek() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Agenda média");
		ListView list = (ListView) f.getView().findViewById(R.id.actus_list);
		LocalDate today = LocalDate.now();
		assertEquals(hours(today), rows(list).stream().map(r -> r.get(1)).collect(Collectors.toList()));
		click(f.getView().findViewById(R.id.yesterday_button));
		assertEquals(hours(today.minusDays(1)), rows(list).stream().map(r -> r.get(1)).collect(Collectors.toList()));
		assertTrue(visibleTexts(row(list, "Hélène Marchand sera en interview sur Télé Nation")).contains("20:00"));
		click(f.getView().findViewById(R.id.week_button));
		// In week mode the first time cell is prefixed with the French short day name and a line
		// break, and it holds today's earliest time, so the week begins today.
		assertEquals(today.format(DateTimeFormatter.ofPattern("EEE", Locale.FRANCE)) + "\n" + hours(today).get(0), rows(list).get(0).get(1));
		// a day without broadcasts
		synchronized (backend.state()) {
			// Done under the state's lock and before the tomorrow button is pressed, so the
			// request that button triggers finds no broadcasts.
			held("alerts").values().removeIf(a -> ((BackendState.Alert) a).start().toLocalDate().equals(today.plusDays(1)));
		}
		click(f.getView().findViewById(R.id.tomorrow_button));
		// With nothing to show, the list is hidden and the empty-period message replaces it.
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(visibleTexts(f.getView()).contains("Aucune alerte pour cette période"));
		click(f.getView().findViewById(R.id.yesterday_button));
		click(row(list, "Hélène Marchand"));
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		// The opened row is found by star and programme ids rather than by alert id.
		int alert = backend.state().alerts().stream().filter(a -> a.starId() == 1 && a.programId() == 5).findFirst().get().id();
		assertTrue(backend.state().hasRead(1, alert));
	}
}
