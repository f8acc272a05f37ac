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

import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MesAlertesJobsTest extends AppHarness {

	/** "grey bold" for an unread, never shown row; "white normal" for a read one. */
	static String look(View row) {
		int grey = row.getResources().getColor(R.color.onair_gray_light);
		Typeface face = ((TextView) row.findViewById(R.id.alert_cell_desc)).getTypeface();
		return (((ColorDrawable) row.getBackground()).getColor() == grey ? "grey" : "white")
				+ (face != null && (face.getStyle() & Typeface.BOLD) != 0 ? " bold" : " normal");
	}

	// job 14
	@Test
	public void receivedAndSentAlertsWithTheirReadState() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Mes alertes");
		ListView list = (ListView) f.getView().findViewById(R.id.alerts_list);
		assertEquals(backend.state().receivedBy(1).size(), rows(list).size());
		assertEquals("grey bold", look(row(list, "Momo en interview")));
		click(row(list, "Momo en interview"));
		assertTrue(currentFragment(nav) instanceof AlertDetailFragment);
		int momo = backend.state().alerts().stream().filter(a -> a.starId() == 12 && a.kind() == 1 && a.posterId() == 3).findFirst().get().id();
		assertTrue(backend.state().hasRead(1, momo));
		nav.onBackPressed();
		idle();
		assertEquals("white bold", look(row(list, "Momo en interview")));
		click(f.getView().findViewById(R.id.sent_button));
		assertEquals(backend.state().alertsPostedBy(1).size(), rows(list).size());
		assertEquals("white normal", look(row(list, "Concert de DJ Oscar")));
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
	}
}
