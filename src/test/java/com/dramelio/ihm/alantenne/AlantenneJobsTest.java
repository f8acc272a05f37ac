/*
 * Tests the live guest feed per tab and its category filter. list() takes the feed's expandable
 * list, groups() renders every child of its adapter into one string per alert row, and drag()
 * scrolls to one end and simulates a pull so the feed loads upcoming or earlier guests. The first
 * test checks the three groups across the all, TV and radio tabs and that opening a row marks it
 * read. The second checks that the filter dialog stores its choice in shared preferences, reloads
 * the feed and survives an activity recreation.
 */
package com.dramelio.ihm.alantenne;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dramelio.FeedSteps.post;
import static com.dramelio.FeedSteps.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlantenneJobsTest extends AppHarness {

	/** The guest list of the screen. */
	static AlantenneExpandableListView list(Fragment f) {
		ViewGroup root = (ViewGroup) f.getView();
		// The list is taken as the root's last child, so this depends on the layout keeping it
		// last.
		return (AlantenneExpandableListView) root.getChildAt(root.getChildCount() - 1);
	}

	/** Each group (next, now, earlier) as the star lines of its alert rows. */
	static List<List<String>> groups(AlantenneExpandableListView list) {
		List<List<String>> groups = new ArrayList<>();
		AlantenneAdapteur a = (AlantenneAdapteur) list.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			List<String> rows = new ArrayList<>();
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				// Children without a programme description view are skipped. For the others, the
				// parent's visible texts are joined with "|" and each " \n" between stars becomes
				// "+", so "L'Invité de midi" with "Louise Arnaud \nLola Star" yields "L'Invité de
				// midi|Louise Arnaud+Lola Star".
				View stars = a.getChildView(g, c, false, null, list).findViewById(R.id.program_description);
				if (stars != null) // programme name | the stars, one per line
					rows.add(String.join("|", visibleTexts((View) stars.getParent())).replace(" \n", "+"));
			}
			groups.add(rows);
		}
		return groups;
	}

	/** A finger drag on the list after scrolling it to one end (dy > 0 pulls down). */
	static void drag(AlantenneExpandableListView list, int dy) {
		// Selects the first item for a downward pull and the last for an upward push, then idles
		// so the list sits at that end before the gesture.
		list.setSelection(dy > 0 ? 0 : list.getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		// The gesture starts at mid-height, x 50, and moves by dy/2 then dy in 20 ms steps before
		// lifting; with a 600-pixel list and dy 300 that is y 300, 450, 600.
		int y = list.getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y + dy, 0));
		idle();
	}

	/**
	 * Expected live group of the unfiltered feed once the two extra guests posted in the first
	 * test are present; without those posts only its first two entries appear.
	 */
	static final List<String> NOW = Arrays.asList("Julien Moreau+DJ Oscar", "Hélène Marchand", "L'Invité de midi|Louise Arnaud+Lola Star");

	@Test
	public void liveNextAndEarlierGuestsPerTab() {
		// two guests of L'Invité de midi on air now, alerted from other phones
		post("alert/sendAlert", "{\"id_member\":2,\"id_star\":3,\"id_media\":1,\"id_program\":2,\"now\":1,\"itw\":1}");
		post("alert/sendAlert", "{\"id_member\":3,\"id_star\":9,\"id_media\":1,\"id_program\":2,\"now\":1,\"itw\":1}");
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = currentFragment(nav);
		AlantenneExpandableListView list = list(f);
		// Before any drag only the middle group holds rows.
		assertEquals(Arrays.asList(Arrays.asList(), NOW, Arrays.asList()), groups(list));
		drag(list, 300);
		// Pulling down fills the first group with upcoming guests.
		assertTrue(groups(list).get(0).containsAll(Arrays.asList("Momo", "Amina Benali")));
		drag(list, -300); // "earlier" is earlier today
		assertEquals(Arrays.asList("Nadia Caron", "Bernard Keller"), groups(list).get(2));
		// The TV tab narrows every group to TV alerts.
		click(f.getView().findViewById(R.id.tv_button));
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("Sophie Lambert"), Arrays.asList()), groups(list));
		// Leaving for the agenda and coming back keeps the TV tab selected.
		openDrawer(nav, "Agenda média");
		f = openDrawer(nav, "A l'antenne");
		assertEquals(Arrays.asList("Sophie Lambert"), groups(list(f)).get(1));
		click(f.getView().findViewById(R.id.radio_button));
		// The radio tab's first live row is built through the adapter, and clicking its
		// description opens the detail screen.
		View row = ((AlantenneAdapteur) list(f).getExpandableListAdapter()).getChildView(1, 0, false, null, list(f));
		click(row.findViewById(R.id.program_description));
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		// Only the alert that is its own primary counts, so a secondary alert for the same star
		// and media is not picked.
		int julienOnHorizon = backend.state().alerts().stream()
				.filter(a -> a.starId() == 6 && a.mediaId() == 1 && a.primaryId() == a.id()).findFirst().get().id();
		assertTrue(backend.state().hasRead(1, julienOnHorizon));
	}

	@Test
	public void categoryFilterIsSavedAndReloadsTheFeed() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		tapMenu(nav, R.id.action_filter);
		DialogFilterFragment dialog = (DialogFilterFragment) nav.getSupportFragmentManager().findFragmentByTag("DialogFilterFragment");
		click(dialog.getDialog().findViewById(R.id.ll_sport));
		click(dialog.getDialog().findViewById(R.id.but_ok));
		// Choosing sport stores "6" under the filter key, and the live group then shows sport
		// guests only.
		assertEquals("6", PreferenceManager.getDefaultSharedPreferences(nav).getString(NavigationActivity.FILTER_FIELD, null));
		assertEquals(Arrays.asList("Julien Moreau"), groups(list(currentFragment(nav))).get(1));
		openDrawer(nav, "Agenda média");
		Fragment f = openDrawer(nav, "A l'antenne");
		assertEquals(Arrays.asList("Julien Moreau"), groups(list(f)).get(1));
		// The filter survives a round trip through the agenda, and a banner tells the member the
		// feed is filtered.
		assertTrue(visibleTexts(nav).contains("Votre fil d'invités est filtré"));
		tapMenu(nav, R.id.action_filter);
		dialog = (DialogFilterFragment) nav.getSupportFragmentManager().findFragmentByTag("DialogFilterFragment");
		assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.check_sport).getVisibility());
		click(dialog.getDialog().findViewById(R.id.but_reset));
		assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.check_sport).getVisibility());
		click(dialog.getDialog().findViewById(R.id.but_ok));
		// Reset then OK stores an empty string rather than removing the key. The feed falls back
		// to the first two NOW entries because this test posts no extra guests.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(nav).getString(NavigationActivity.FILTER_FIELD, null));
		assertEquals(NOW.subList(0, 2), groups(list(f)).get(1));
		// a rotation recreates the open dialog: it still shows the filter applied, and its OK stores the new one
		tapMenu(nav, R.id.action_filter);
		// The dialog is left open on purpose while the activity is recreated.
		dialog = (DialogFilterFragment) nav.getSupportFragmentManager().findFragmentByTag("DialogFilterFragment");
		click(dialog.getDialog().findViewById(R.id.ll_sport));
		click(dialog.getDialog().findViewById(R.id.but_ok));
		tapMenu(nav, R.id.action_filter);
		NavigationActivity before = nav;
		nav.recreate();
		idle();
		// The recreated activity is the resumed NavigationActivity that is not the old instance.
		// Its fragment manager must have restored the dialog under the same tag.
		NavigationActivity rotated = (NavigationActivity) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
				.stream().filter(a -> a instanceof NavigationActivity && a != before).findFirst().get();
		dialog = (DialogFilterFragment) rotated.getSupportFragmentManager().findFragmentByTag("DialogFilterFragment");
		assertEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.check_sport).getVisibility());
		click(dialog.getDialog().findViewById(R.id.but_reset));
		click(dialog.getDialog().findViewById(R.id.but_ok));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(rotated).getString(NavigationActivity.FILTER_FIELD, null));
	}
}
