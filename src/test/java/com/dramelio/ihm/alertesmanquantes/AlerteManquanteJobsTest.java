package com.dramelio.ihm.alertesmanquantes;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertSteps;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.AlertStarListFragment;
import com.dramelio.ihm.postalert.PostAlertConfirmFragment;
import com.dramelio.ihm.stars.StarsTestSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalTime;
import java.util.List;

import static com.dramelio.FeedSteps.held;
import static com.dramelio.FeedSteps.row;
import static com.dramelio.FeedSteps.rows;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AlerteManquanteJobsTest extends AlertSteps {

	@Test
	public void missingAlertsRowsAttendeesAndTheStarListForAProgramme() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment f = openDrawer(nav, "Alertes manquantes");
		ListView list = (ListView) f.getView().findViewById(R.id.actus_list);
		// Le 20 heures expects two guests: tonight's has Paul Girard, tomorrow's DJ Oscar
		String guest = LocalTime.now().isBefore(LocalTime.of(20, 0)) ? "Paul Girard" : "DJ Oscar";
		assertTrue(row(list, "Le 20 heures").toString(), visibleTexts(row(list, "Le 20 heures")).contains("Invités alertés : " + guest + "."));
		click(row(list, "Le 20 heures").findViewById(R.id.see_attendees));
		assertTrue(latestDialogTexts().contains(guest));
		click(row(list, "Nuit Libre").findViewById(R.id.see_attendees));
		assertTrue(latestDialogTexts().contains("Aucune alerte postée"));
		click(row(list, "Nuit Libre"));
		AlertStarListFragment stars = (AlertStarListFragment) currentFragment(nav);
		assertEquals("Nuit Libre", stars.getMissingProgram().getName_program());
		assertEquals(backend.state().starFollows().stream().filter(s -> s.memberId() == 1).count(),
				rows((ListView) stars.getView().findViewById(R.id.stars_list)).size());
		// the same star twice: a new alert (comment dialog), then one the backend joins to it (toast); each time the question, on the star list
		for (int post = 0; post < 2; post++) {
			tapRow(nav, "Sophie Lambert");
			tap(nav, R.id.postalert_confirm_button);
			if (post == 0) click(shownDialog().findViewById(R.id.dialog_com_annuler));
			assertEquals(List.of("Alerte Flash", "Souhaitez-vous ajouter des invités ?", "Non", "Oui"), dialogTexts());
			press(BUTTON_POSITIVE);
			assertTrue(currentFragment(nav) == stars);
		}
		// a star found by the search is alerted for the same programme; the question comes once
		StarsTestSteps.search(nav, "Lambert");
		tapRow(nav, "Sophie Lambert");
		assertTrue(currentFragment(nav) instanceof PostAlertConfirmFragment);
		tap(nav, R.id.postalert_confirm_button);
		press(BUTTON_POSITIVE);
		assertTrue(currentFragment(nav) == stars);
		assertTrue(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).noneMatch(d -> visibleTexts(d.getWindow().getDecorView()).contains("Alerte Flash")));
		// Back from the confirm screen shows the star list, and Back from there still returns to the missing alerts
		tapRow(nav, "Sophie Lambert");
		nav.onBackPressed();
		idle();
		assertTrue(currentFragment(nav) == stars);
		nav.onBackPressed();
		idle();
		assertTrue(currentFragment(nav) instanceof AlerteManquanteFragment);
		assertFalse(nav.isFinishing());
		// every programme has its guests: the screen's own empty text instead of a crash
		synchronized (backend.state()) {
			held("programs").clear();
		}
		f = openDrawer(nav, "Alertes manquantes");
		assertTrue(visibleTexts(f.getView()).contains("Il n'y a rien à afficher pour le moment."));
	}
}
