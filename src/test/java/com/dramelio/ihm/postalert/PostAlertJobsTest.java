/*
 * Drives the media-alert flow from the drawer and checks each screen through its visible texts
 * joined by "|", then checks the alert the backend stored. Each test logs in and walks through
 * star, media type, media and time choices before confirming. It then reads lastPosted() and
 * compares the poster, star, media, programme, interview flag, comment and text. search and
 * postNow are shared steps: search submits a query in the toolbar SearchView, and postNow takes
 * the shortest path, through the first time choice.
 */
package com.dramelio.ihm.postalert;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alantenne.AlantenneFragment;
import com.dramelio.ihm.alert.AlertSteps;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import replacement.backend.BackendState;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Post a media alert from the drawer's "Alerter", with the checks of its steps. */
@RunWith(RobolectricTestRunner.class)
public class PostAlertJobsTest extends AlertSteps {

	static void search(NavigationActivity nav, String words) {
		// Passing true submits the query, so the search runs at once instead of waiting for a
		// later text change.
		holdingBackend(() -> ((SearchView) MenuItemCompat.getActionView(nav.getSearchItem())).setQuery(words, true));
	}

	/** Alerter → star → media type → media → "Maintenant" (the type step follows for a living star). */
	static void postNow(NavigationActivity nav, String star, int mediaButton, String media) {
		openDrawer(nav, "Alerter");
		tapRow(nav, star);
		tap(nav, mediaButton);
		tapRow(nav, media);
		tap(nav, R.id.postalert_choice_1_button);
	}

	@Test
	public void postMediaAlertOnAProgrammeDate() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Alerter");
		tapRow(nav, "Julien Moreau");
		// The last-alert line ends in a time of day, so it is matched with a pattern rather than
		// fixed text.
		assertTrue(screen(nav).matches(".*\\|Dernière alerte :\\|Julien Moreau sur Radio Horizon aujourd'hui à \\d\\d:\\d\\d"));
		tap(nav, R.id.alert_place_buttontv);
		assertEquals("Toutes les chaînes|Mes chaînes|Canal Est|Info 24|Télé Nation|Votre chaîne n'est pas dans la liste ?|Suggérer", screen(nav));
		NavigationActivity activity = nav; // to my channels and back before either answer: both lists are shown, each row its own channel
		// Both clicks are issued in one holdingBackend block, before either list's answer is
		// handled, which is the case the comment above describes.
		holdingBackend(() -> { activity.findViewById(R.id.favori_media_button).performClick(); activity.findViewById(R.id.all_media_button).performClick(); });
		tapRow(nav, "Télé Nation");
		assertTrue(screen(nav).startsWith("Quand Julien Moreau intervient-il sur Télé Nation ?"));
		tap(nav, R.id.postalert_choice_2_button);
		// Choice 2 lists the chosen channel's programmes, each with its hour and host; tapping one
		// then asks for the day.
		assertTrue(screen(nav).startsWith("Le 20 heures\n20:00 - Paul Berger|Soirée Cinéma\n21:00 - Léa Morel"));
		tapRow(nav, "Le 20 heures");
		// "Demain" picks tomorrow, which is why both the recap and the stored start are built from
		// LocalDate.now().plusDays(1).
		tapRow(nav, "Demain");
		assertTrue(screen(nav).startsWith("Julien Moreau sera interviewé|"));
		tap(nav, R.id.postalert_type_button_interview);
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// The recap uses full French weekday and month names, with the day of the month not
		// zero-padded, to match the confirm screen.
		String recap = "Julien Moreau sera sur Télé Nation \ndans l'émission Le 20 heures \nle " + tomorrow.format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRANCE)) + " à 20:00.";
		// The screen text keeps its newlines; the stored text checked below has them stripped.
		assertEquals(recap + "|Partager sur Facebook|Partager sur Twitter|Envoyer l'alerte", screen(nav));
		tap(nav, R.id.postalert_confirm_button);
		((EditText) shownDialog().findViewById(R.id.dialog_com_et)).setText("Il parlera du match.");
		click(shownDialog().findViewById(R.id.dialog_com_envoyer));
		assertEquals("Votre alerte a été envoyée. Merci !", latestToast());
		// Once sent, the flow returns to the star list.
		assertTrue(currentFragment(nav) instanceof AlertStarListFragment);

		BackendState.Alert posted = lastPosted();
		// All seven fields are compared in one assertion, so a failure shows every field at once;
		// itw is true because the interview type was picked.
		assertEquals(List.of(1, 6, 4, 5, true, "Il parlera du match.", recap.replace("\n", "")),
				List.of(posted.posterId(), posted.starId(), posted.mediaId(), posted.programId(), posted.itw(), posted.comment(), posted.text()));
		// The programme's 20:00 slot on the chosen day becomes the alert's start.
		assertEquals(tomorrow.atTime(20, 0), posted.start());

		openDrawer(nav, "Mes alertes"); // seen in my sent alerts, then in the received ones of lea_pro (who follows the star)
		tap(nav, R.id.sent_button);
		tapRow(nav, "Julien Moreau en interview");
		assertTrue(screen(nav).startsWith("Le 20 heures|sur Télé Nation|Demain\n20:00"));
		// Clearing the default preferences and the account logs the first member out, so the next
		// login starts fresh as the second member.
		PreferenceManager.getDefaultSharedPreferences(nav).edit().clear().commit();
		OnAirApplication.getInstance().setAccount(null);
		nav = login("lea_pro", "leapro");
		openDrawer(nav, "Mes alertes");
		tapRow(nav, "Julien Moreau en interview");
		tap(nav, R.id.alert_detail_thumb_star); // and in the star's alerts
		// The dd/MM pattern zero-pads day and month, which matches how the star's alert list shows
		// dates.
		assertTrue(screen(nav).contains("Télé Nation - Le 20 heures, le " + tomorrow.format(DateTimeFormatter.ofPattern("dd/MM")) + " à 20:00"));
	}

	/** The other ways to say when, and their checks: a non-number of minutes, a past date, a past hour. */
	@Test
	public void whenChoicesAndTheirChecks() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		openDrawer(nav, "Alerter");
		// The search narrows the star list before the row is tapped.
		search(nav, "Marchand");
		tapRow(nav, "Hélène Marchand");
		tap(nav, R.id.alert_place_buttonradio);
		search(nav, "libre");
		assertEquals("Toutes les radios|Mes radios|Onde Libre|Votre radio n'est pas dans la liste ?|Suggérer", screen(nav));
		tapRow(nav, "Onde Libre");
		// Kept so that later identity checks can prove the failed inputs left this choice screen
		// in place.
		Fragment choose = currentFragment(nav);

		tap(nav, R.id.postalert_choice_3_button);
		assertEquals(List.of("Dans combien de minutes ?", "Annuler", "Valider"), dialogTexts());
		((EditText) shownDialog().findViewById(R.id.postalert_choice_2_edit)).setText("dix");
		// A word instead of digits is refused with a toast, and the flow does not move on.
		press(BUTTON_POSITIVE);
		assertEquals("Le nombre entré n'est pas valide", latestToast());
		assertTrue(currentFragment(nav) == choose);

		tap(nav, R.id.postalert_choice_4_button);
		((DatePickerDialog) shownDialog()).updateDate(2020, 0, 1);
		press(BUTTON_POSITIVE);
		assertEquals(List.of("Attention", "Vous avez incrit une date passée", "OK"), dialogTexts());
		press(BUTTON_POSITIVE);
		tap(nav, R.id.postalert_choice_4_button);
		// The date picker opens on today, so confirming it unchanged picks today; a time picker
		// follows.
		press(BUTTON_POSITIVE); // today
		((TimePickerDialog) shownDialog()).updateTime(0, 0);
		press(BUTTON_POSITIVE);
		assertEquals(List.of("Attention", "Vous avez incrit une heure passée", "OK"), dialogTexts());
		press(BUTTON_POSITIVE);
		// Both warnings end on the same choice fragment, which is checked by identity.
		assertTrue(currentFragment(nav) == choose);

		tap(nav, R.id.postalert_choice_3_button);
		((EditText) shownDialog().findViewById(R.id.postalert_choice_2_edit)).setText("30");
		// A valid number of minutes leads to the type step, worded in the future tense.
		press(BUTTON_POSITIVE);
		assertTrue(screen(nav).startsWith("Hélène Marchand sera interviewée|"));
		// Back from the type step to the choice screen, to try the immediate choice, which is
		// worded in the present tense.
		nav.onBackPressed();
		idle();
		tap(nav, R.id.postalert_choice_1_button);
		assertTrue(screen(nav).startsWith("Hélène Marchand est interviewée|"));
		tap(nav, R.id.postalert_type_button_nointerview);
		// Choosing no interview gives the "en ce moment sur" wording on the confirm screen.
		assertTrue(screen(nav).startsWith("Hélène Marchand est en ce moment sur Onde Libre.|"));
	}

	/** Star search (and the short-search dialog), empty favourites, a dead star skipping the type step, leaving the flow. */
	@Test
	public void searchesFavouritesAndDeadStar() {
		NavigationActivity nav = login("martin", "martin");
		openDrawer(nav, "Alerter");
		tapRow(nav, "DJ Oscar");
		// openDrawer returns the fragment it shows, so leaving mid-flow lands on that screen.
		assertTrue(openDrawer(nav, "A l'antenne") instanceof AlantenneFragment); // leaving the flow from AlertPlace

		openDrawer(nav, "Alerter");
		// Two letters are below the three-character minimum, so a dialog is shown instead of a
		// search.
		search(nav, "De");
		assertEquals(List.of("Recherche", "Votre recherche doit contenir au moins 3 caractères.", "OK"), dialogTexts());
		press(BUTTON_POSITIVE);
		search(nav, "delmas");
		tapRow(nav, "Victor Delmas");
		tap(nav, R.id.alert_place_buttonweb);
		// This member has no favourite sites, so a warning dialog opens while the screen behind it
		// shows only its headers.
		tap(nav, R.id.favori_media_button);
		assertEquals("Attention", dialogTexts().get(0));
		assertEquals("Tous les sites|Mes sites|Votre site n'est pas dans la liste ?|Suggérer", screen(nav));
		press(BUTTON_POSITIVE);
		tap(nav, R.id.all_media_button);
		tapRow(nav, "WebTV Direct");
		// Straight after the immediate choice the confirm screen is shown; for this star there is
		// no type step.
		tap(nav, R.id.postalert_choice_1_button);
		assertTrue(currentFragment(nav) instanceof PostAlertConfirmFragment);
		assertTrue(screen(nav).startsWith("Victor Delmas est en ce moment évoqué sur WebTV Direct.|"));
		tap(nav, R.id.postalert_confirm_button);
		// Cancelling the comment dialog still posts the alert, as lastPosted shows; itw is false
		// since no interview was chosen.
		click(shownDialog().findViewById(R.id.dialog_com_annuler));
		BackendState.Alert posted = lastPosted();
		assertEquals(List.of(2, 8, 7, false), List.of(posted.posterId(), posted.starId(), posted.mediaId(), posted.itw()));
	}

	@Test
	public void addAnotherStarToTheAlertJustPosted() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		postNow(nav, "Hélène Marchand", R.id.alert_place_buttonradio, "Onde Libre");
		tap(nav, R.id.postalert_type_button_nointerview);
		tap(nav, R.id.postalert_confirm_button); // martin posted her there a few minutes ago: no comment offered
		assertEquals("Votre alerte a été envoyée. Merci !", latestToast());
		assertTrue(currentFragment(nav) instanceof AlertStarListFragment);
		// A snackbar offers to add another star to the alert just sent, with "Oui" as its action.
		assertTrue(visibleTexts(nav).containsAll(List.of("Souhaitez-vous ajouter une personnalité à cette alerte ?", "Oui")));
		click(nav.findViewById(android.support.design.R.id.snackbar_action));
		assertEquals("Sélectionnez la personnalité à ajouter", latestToast());
		tapRow(nav, "DJ Oscar");
		// The added star goes straight to confirm, with the media from the first alert already
		// filled in.
		assertTrue(currentFragment(nav) instanceof PostAlertConfirmFragment);
		assertTrue(screen(nav).startsWith("DJ Oscar est en ce moment sur Onde Libre.|"));
		tap(nav, R.id.postalert_confirm_button);
		click(shownDialog().findViewById(R.id.dialog_com_envoyer));
		BackendState.Alert added = lastPosted();
		// Stored as its own alert by the same member, with no interview.
		assertEquals(List.of(1, 10, 2, false), List.of(added.posterId(), added.starId(), added.mediaId(), added.itw()));
		assertTrue(currentFragment(nav) instanceof AlertStarListFragment);
	}

	@Test
	public void shareTheNewAlertOnFacebookAndTwitter() {
		NavigationActivity nav = login("martin", "martin");
		postNow(nav, "Nadia Caron", R.id.alert_place_buttonradio, "Radio Cité");
		tap(nav, R.id.postalert_type_button_interview);
		// Sharing starts unchecked; each box has to be ticked before its share intent is started.
		assertFalse(((CheckBox) nav.findViewById(R.id.postalert_facebook_share)).isChecked());
		tap(nav, R.id.postalert_facebook_share);
		tap(nav, R.id.postalert_twitter_share);
		tap(nav, R.id.postalert_confirm_button);
		// The new alert's id is part of both share URLs, so it is read before the started intents
		// are drained.
		int id = lastPosted().id();
		List<String> opened = new ArrayList<>();
		// nextStarted gives started intents one at a time until it returns null; all are collected
		// so the order of the two shares does not matter.
		for (Intent i = nextStarted(); i != null; i = nextStarted()) opened.add(i.getAction() + " " + i.getDataString());
		// In the first URL the alert link is percent-encoded as a parameter; the second carries
		// the link and the text unencoded.
		assertTrue(opened.toString(), opened.containsAll(List.of(
				"android.intent.action.VIEW https://m.facebook.com/sharer.php?s=100&t=onAir-Alerte&u=https%3A%2F%2Fwww.alertsite.example%2Falerte%2F" + id,
				"android.intent.action.VIEW https://twitter.com/intent/tweet?source=webclient&text=Nadia Caron est en ce moment sur Radio Cité.&url=https://www.alertsite.example/alerte/" + id)));
		assertTrue(dialogTexts().contains("Envoyer")); // the comment dialog stays for the new alert
	}
}
