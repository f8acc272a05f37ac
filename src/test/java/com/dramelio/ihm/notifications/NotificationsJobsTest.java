/*
 * Checks the activity notifications list against the in-process backend. Unread rows have one
 * background colour and switch to another once read, and each kind of notification opens its own
 * detail screen. read asks the backend about member 1's notifications by text prefix. open taps a
 * row, checks the target fragment and the read flag, then goes back, so the same ListView is used
 * again for the next row.
 */
package com.dramelio.ihm.notifications;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.ThankListFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.backend.BackendState;

import static com.dramelio.FeedSteps.held;
import static com.dramelio.FeedSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NotificationsJobsTest extends AppHarness {

	static boolean read(String text) {
		// allMatch is true on an empty stream, so a prefix that matches none of member 1's
		// notifications also counts as read.
		return backend.state().notificationsOf(1).stream().filter(n -> n.text().startsWith(text)).allMatch(BackendState.Notification::read);
	}

	/** Taps the row, checks the screen opened and the notification read, then goes back. */
	static void open(NavigationActivity nav, ListView list, String text, Class<? extends Fragment> screen) {
		click(row(list, text));
		assertTrue(text + " opened " + currentFragment(nav), screen.isInstance(currentFragment(nav)));
		assertTrue(read(text));
		// Going back and letting the main thread idle brings the list fragment back before the
		// caller taps its next row.
		nav.onBackPressed();
		idle();
	}

	@Test
	public void activityAboutMeAndFriendsOpensEachTarget() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Activité");
		ListView list = (ListView) f.getView().findViewById(R.id.notification_list);
		// The row is fetched before it is tapped, because the unread colour can only be seen then;
		// the read colour is later checked on a row looked up again.
		View momo = row(list, "Nouvelle alerte : Momo");
		assertEquals(momo.getResources().getColor(R.color.onair_gray_light), ((ColorDrawable) momo.getBackground()).getColor());
		open(nav, list, "Nouvelle alerte : Momo", AlertDetailFragment.class);
		assertEquals(momo.getResources().getColor(R.color.onair_white), ((ColorDrawable) row(list, "Nouvelle alerte : Momo").getBackground()).getColor());
		open(nav, list, "martin vous remercie", ThankListFragment.class);
		open(nav, list, "lea_pro vous suit", MemberDetailFragment.class);
		// The test keeps using the same list after the friends tab is chosen, so the tab changes
		// what that ListView shows rather than replacing it.
		click(f.getView().findViewById(R.id.friends_button));
		open(nav, list, "martin a posté une alerte sur Nadia Caron", MemberDetailFragment.class);
		open(nav, list, "martin s'est abonné(e) à DJ Oscar", StarDetailFragment.class);
		open(nav, list, "martin s'est abonné(e) à l'émission Info Direct", ProgramDetailFragment.class);
		// the star or the alert a notification names is gone from the backend: the tap leaves the list shown
		synchronized (backend.state()) {
			held("stars").values().removeIf(s -> ((BackendState.Star) s).name().equals("DJ Oscar"));
			// The alert id is taken from the notification itself, so the alert removed is the one
			// that row points to.
			held("alerts").remove(backend.state().notificationsOf(1).stream().filter(n -> n.text().startsWith("Nouvelle alerte : Momo")).findFirst().get().alertId());
		}
		click(row(list, "martin s'est abonné(e) à DJ Oscar"));
		// Identity check: the very same fragment is still shown, so the tap did not navigate.
		assertTrue(currentFragment(nav) == f);
		// Switching back to the personal tab, where the new-alert notification is listed.
		click(f.getView().findViewById(R.id.me_button));
		click(row(list, "Nouvelle alerte : Momo"));
		assertTrue(currentFragment(nav) == f);
	}
}
