/*
 * Checks the Mes alertes screen: the received and sent tabs, how read and unread rows look,
 * loading the last sent alert, the detail screen each alert kind opens, and the error for an alert
 * the server no longer holds. look reduces a row's background and description typeface to a short
 * label. sameWeek picks a date whose weekday name the detail screen is expected to show.
 */
package com.dramelio.ihm.mesalertes;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Calendar;
import java.util.Locale;

import replacement.backend.BackendState;

import static com.dramelio.FeedSteps.held;
import static com.dramelio.FeedSteps.post;
import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MesAlertesJobsTest extends AppHarness {

	/** "grey bold" for an unread, never shown row; "white normal" for a read one. */
	static String look(View row) {
		// Grey is an exact match with the light grey resource; any other background colour reads
		// as white.
		int grey = row.getResources().getColor(R.color.onair_gray_light);
		Typeface face = ((TextView) row.findViewById(R.id.alert_cell_desc)).getTypeface();
		// Bold means a non-null typeface with the BOLD bit set, so BOLD_ITALIC also reads as bold;
		// a null typeface reads as normal.
		return (((ColorDrawable) row.getBackground()).getColor() == grey ? "grey" : "white")
				+ (face != null && (face.getStyle() & Typeface.BOLD) != 0 ? " bold" : " normal");
	}

	/** A day 2 to 6 days away within this week and year (a Saturday seen on a Thursday), if there is one. */
	static LocalDate sameWeek() {
		Calendar today = Calendar.getInstance();
		// Tries +2, -2, +3 and so on down to -6; the first day that keeps both today's week of
		// year and today's year is used.
		for (int offset : new int[] {2, -2, 3, -3, 4, -4, 5, -5, 6, -6}) {
			Calendar day = (Calendar) today.clone();
			day.add(Calendar.DAY_OF_YEAR, offset);
			if (day.get(Calendar.WEEK_OF_YEAR) == today.get(Calendar.WEEK_OF_YEAR) && day.get(Calendar.YEAR) == today.get(Calendar.YEAR))
				return LocalDate.now().plusDays(offset);
		}
		// Returned when no offset qualifies; the test then skips the weekday check.
		return null;
	}

	@Test
	public void receivedAndSentAlertsWithTheirReadState() {
		// 21 sent alerts: scrolled to the end, the list brings the 21st
		for (int n = backend.state().alertsPostedBy(1).size(); n < 21; n++)
			post("alert/sendAlert", "{\"id_member\":1,\"id_star\":13,\"id_media\":6,\"now\":1,\"itw\":1}");
		LocalDate day = sameWeek();
		if (day != null) // lea_pro alerts Nadia Caron on a day of this week
			post("alert/sendAlert", "{\"id_member\":3,\"id_star\":11,\"id_media\":1,\"id_program\":2,\"date\":\"" + day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + "\",\"time\":\"12:00\",\"itw\":1}");
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Mes alertes");
		ListView list = (ListView) f.getView().findViewById(R.id.alerts_list);
		assertEquals(backend.state().receivedBy(1).size(), rows(list).size());
		if (day != null) { // the weekday's name
			click(row(list, "Nadia Caron en interview"));
			// A date within this week shows its French weekday name, a line break and the time.
			assertEquals(day.format(DateTimeFormatter.ofPattern("EEEE", Locale.FRANCE)) + "\n12:00",
					((TextView) nav.findViewById(R.id.alert_detail_date)).getText().toString());
			nav.onBackPressed();
			idle();
		}
		assertEquals("grey bold", look(row(list, "Momo en interview")));
		click(row(list, "Momo en interview"));
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		// The alert of star 12, kind 1, posted by member 3; its id is needed to ask the backend
		// whether member 1 has read it.
		int momo = backend.state().alerts().stream().filter(a -> a.starId() == 12 && a.kind() == 1 && a.posterId() == 3).findFirst().get().id();
		assertTrue(backend.state().hasRead(1, momo));
		nav.onBackPressed();
		idle();
		// Once read, the row's background turns white but its text stays bold.
		assertEquals("white bold", look(row(list, "Momo en interview")));
		click(f.getView().findViewById(R.id.sent_button));
		list.setSelection(list.getCount() - 1);
		idle();
		// 21 rows, the count the loop at the start topped member 1's sent alerts up to.
		assertEquals(21, rows(list).size());
		assertEquals("white normal", look(row(list, "Concert de DJ Oscar")));
		// Rows of different kinds open different detail screens: a press alert and a local alert
		// here.
		click(row(list, "Notre priorité, c'est l'emploi"));
		assertTrue(currentFragment(nav) instanceof AlertPresseFragment);
		nav.onBackPressed();
		idle();
		click(row(list, "Concert de DJ Oscar"));
		assertTrue(currentFragment(nav) instanceof AlertLocaleFragment);
		nav.onBackPressed();
		idle();
		click(f.getView().findViewById(R.id.received_button));
		assertEquals("white normal", look(row(list, "Momo en interview")));
		assertEquals("grey bold", look(row(list, "Amina Benali en interview")));
		// an alert the server no longer has: its error, and the list stays
		synchronized (backend.state()) {
			// Removes every alert of star 5 from the backend's map while holding its lock, so the
			// next tap asks for an alert the server no longer has.
			held("alerts").values().removeIf(a -> ((BackendState.Alert) a).starId() == 5);
		}
		click(row(list, "Amina Benali en interview"));
		assertEquals("Alerte inconnue.", latestToast());
		// After the error toast, the list fragment stays on top.
		assertTrue(currentFragment(nav) == f);
	}
}
