/*
 * Robolectric tests cover the local-event alert screen, reached from a star's last alert and from
 * the Mes alertes list. Each action button is tapped and the Intent it starts is checked:
 * navigation, share, a calendar reminder and the info link. The `local` helper looks up the
 * backend alert so that dates and ids are compared with what the backend holds. A second test
 * covers an event with neither an end hour nor a link.
 */
package com.dramelio.ihm.locales;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertSteps;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.format.DateTimeFormatter;
import java.util.List;

import replacement.backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A local event alert, from AlertPlace's last alert and from Mes alertes. */
@RunWith(RobolectricTestRunner.class)
public class AlertLocaleJobsTest extends AlertSteps {

	static BackendState.Alert local(String name) {
		// Matches on the exact alert name and fails with NoSuchElementException if no alert has
		// it.
		return backend.state().alerts().stream().filter(a -> a.name().equals(name)).findFirst().get();
	}

	@Test
	public void viewLocalEventAlert() {
		NavigationActivity nav = login("martin", "martin");
		Fragment event = openLastAlertOf(nav, "DJ Oscar");
		assertTrue(event instanceof AlertLocaleFragment);
		// The regex leaves the day and month open, because the event date depends on the backend
		// data.
		assertTrue(texts(event).matches("Concert de DJ Oscar\\|le \\d\\d \\S+\n20:30\\|fin à 23:00\\|Paris\nArena Paris-Est\\|Itinéraire\\|Ouverture des portes à 19h30.\\|Rappel\\|Partager\\|Plus d'infos"));
		BackendState.Alert alert = local("Concert de DJ Oscar");

		tap(nav, R.id.itinéraire);
		// With no maps activity installed, the button only shows a toast.
		assertEquals("Google Maps n'est pas installé", latestToast());
		ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		ShadowPackageManager pm = shadowOf(nav.getPackageManager());
		pm.addActivityIfNotPresent(maps);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("google.navigation");
		// Registering an activity that handles ACTION_VIEW with the DEFAULT category and the
		// google.navigation scheme lets the Intent resolve, so the second tap starts navigation to
		// the event's coordinates.
		pm.addIntentFilterForActivity(maps, filter);
		tap(nav, R.id.itinéraire);
		assertEquals("google.navigation:q=48.864,2.399", nextStarted().getDataString());

		tap(nav, R.id.alert_detail_share);
		// Share starts a chooser, and the text is read from the Intent wrapped inside it.
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("DJ Oscar : Concert de DJ Oscar à Paris, le " + alert.start().format(DateTimeFormatter.ofPattern("dd/MM")) + " à 20:30 https://www.alertsite.example/alerte/" + alert.id(),
				send.getStringExtra(Intent.EXTRA_TEXT));

		tap(nav, R.id.alert_detail_rappel);
		Intent reminder = nextStarted();
		// The reminder is an ACTION_EDIT of a calendar event item, whose title joins the alert
		// name and the star, whose location is the city then the venue, and whose begin and end
		// times in milliseconds come from the backend alert.
		assertEquals(List.of(Intent.ACTION_EDIT, "vnd.android.cursor.item/event", "Concert de DJ Oscar DJ Oscar", "Paris\nArena Paris-Est", millis(alert.start()), millis(alert.end())),
				List.of(reminder.getAction(), reminder.getType(), reminder.getStringExtra("title"), reminder.getCharSequenceExtra("eventLocation").toString(),
						reminder.getLongExtra("beginTime", 0), reminder.getLongExtra("endTime", 0)));

		tap(nav, R.id.plus_infos);
		assertEquals("https://tickets.example/dj-oscar", viewerUrl(nav));
	}

	/** An event without end hour is put in the calendar for two hours; without a booking link there is no "plus d'infos". */
	@Test
	public void eventWithoutEndOrLink() {
		NavigationActivity nav = login("martin", "martin");
		openDrawer(nav, "Mes alertes");
		tapRow(nav, "Nadia Caron en showcase");
		Fragment event = currentFragment(nav);
		assertTrue(event instanceof AlertLocaleFragment);
		// Without a link the info button is INVISIBLE and keeps its space, while the end hour is
		// GONE and takes no room.
		assertEquals(View.INVISIBLE, event.getView().findViewById(R.id.plus_infos).getVisibility());
		assertEquals(View.GONE, event.getView().findViewById(R.id.end_hour).getVisibility());
		tap(nav, R.id.alert_detail_rappel);
		Intent reminder = nextStarted();
		long start = millis(local("Nadia Caron en showcase").start());
		assertEquals(start, reminder.getLongExtra("beginTime", 0));
		// Two hours is 2 × 3,600,000 = 7,200,000 ms added to the start.
		assertEquals(start + 2 * 3600000, reminder.getLongExtra("endTime", 0));
	}
}
