/*
 * Robolectric tests cover the suggestion forms for stars, media and programmes, each opened from a
 * list footer or from a detail page's correction button. Each test first sends an incomplete form
 * and checks the missing-fields dialog, then fills the fields. It confirms with `sendAndConfirm`
 * and reads the last backend feedback entry with `lastSuggestion` to check its kind and fields.
 * The helpers `send`, `tick` and `pickTime` all work on the form fragment that is currently shown
 * and on the latest dialog that Robolectric records.
 */
package com.dramelio.ihm.feedback;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.AlertStarListFragment;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.ihm.stars.StarsListCategoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.dramelio.SocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuggestJobsTest extends AppHarness {

	/**
	 * The texts of the thank-you dialog: the title, the message and the button.
	 */
	static final List<String> SENT = List.of("Suggestion envoyée", "Merci ! Votre suggestion a bien été envoyée.", "ok");

	/** Taps "Envoyer la suggestion" and returns the dialog's texts. */
	static List<String> send(Fragment form) {
		// The dialog texts come back in the order title, message, then buttons.
		click(form.getView().findViewById(R.id.suggest_footer_button));
		return latestDialogTexts();
	}

	/** Sends a complete form: confirm with "Valider", then the thank-you dialog. */
	static void sendAndConfirm(Fragment form) {
		assertEquals(List.of("Envoyer la suggestion", "Votre suggestion sera vérifiée par l'équipe avant d'être publiée. L'envoyer ?", "Annuler", "Valider"), send(form));
		// "Valider" is the positive button; the thank-you dialog replaces the confirmation only
		// once the backend has accepted the suggestion.
		press(BUTTON_POSITIVE);
		assertEquals(SENT, latestDialogTexts());
	}

	static Map<String, String> lastSuggestion(String kind) {
		var all = backend.state().feedback();
		// This takes the last entry in the feedback list; an empty list fails here with an index
		// of -1.
		var last = all.get(all.size() - 1);
		assertEquals(kind, last.kind());
		return last.fields();
	}

	/** The drawable of the tick in front of a field (0: none, the field is optional). */
	static int tick(Fragment form, String hint) {
		// The tick image sits two layout levels above the field, in the row that holds both.
		android.widget.ImageView tick = (android.widget.ImageView) ((View) field(form, hint).getParent().getParent()).findViewById(R.id.suggest_tick);
		// For a drawable, this returns the resource id it was inflated from, so the test can
		// compare it with `R.drawable.tick_true` or `tick_false`.
		return tick.getDrawable() == null ? 0 : shadowOf(tick.getDrawable()).getCreatedFromResId();
	}

	static void pickTime(Fragment form, String hint, int hour, int minute) {
		click(field(form, hint));
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Sets the hour and minute on the dialog, then confirms with the positive button, so the
		// form receives them as if the user had picked them.
		picker.updateTime(hour, minute);
		press(BUTTON_POSITIVE);
	}

	// a new star from the Alerter list footer: incomplete form, then first and last name
	@Test
	public void suggestANewStar() {
		NavigationActivity nav = login("martin", "martin");
		click(footerButton(list(openDrawer(nav, "Alerter"), R.id.stars_list)));
		Fragment form = currentFragment(nav);
		assertTrue(form instanceof StarModifySuggestFragment);
		// The name rule accepts either a stage name or a first and last name, so an empty form
		// lists that rule together with Description and Catégorie.
		assertEquals(List.of("Champs manquants", "Veuillez remplir les champs obligatoires :\n- Nom de scène ou Prénom + Nom\n- Description\n- Catégorie", "ok"), send(form));
		ShadowDialog.getLatestDialog().dismiss();

		assertEquals(R.drawable.tick_false, tick(form, "Description"));
		assertEquals(R.drawable.tick_false, tick(form, "Catégorie"));
		// An optional field has no tick drawable, so this reads 0.
		assertEquals(0, tick(form, "Ville"));
		type(form, "Prénom", "Zoé");
		type(form, "Nom", "Vasseur");
		type(form, "Description", "Chanteuse.");
		((Spinner) field(form, "Catégorie")).setSelection(9);
		// Filling a required field turns its tick from false to true without sending the form.
		assertEquals(R.drawable.tick_true, tick(form, "Description"));
		assertEquals(R.drawable.tick_true, tick(form, "Catégorie"));
		sendAndConfirm(form);
		assertTrue(currentFragment(nav) instanceof AlertStarListFragment);
		Map<String, String> sent = lastSuggestion("addStar");
		// With a first and last name given, the stage name is sent as an empty string.
		assertEquals("", sent.get("pseudo"));
		assertEquals("Zoé", sent.get("firstname"));
		assertEquals("Vasseur", sent.get("lastname"));
		assertEquals("Chanteuse.", sent.get("description"));
		// Spinner position 9 arrives as category "10" in the sent fields.
		assertEquals("10", sent.get("category"));
		// The suggestion is recorded for member 2, the account that sent it.
		assertEquals(2, backend.state().feedback().get(backend.state().feedback().size() - 1).member());
	}

	// the category list footer; a stage name alone is enough; a star that exists already is refused (toast);
	// a correction from the star's page, prefilled, sent with its id
	@Test
	public void starSuggestionRulesAndCorrection() {
		NavigationActivity nav = login("martin", "martin");
		GridView grid = (GridView) openDrawer(nav, "Personnalités").getView().findViewById(R.id.add_star_grid);
		// Item 6 of the category grid opens the list of that category's stars.
		grid.performItemClick(null, 6, 6);
		idle();
		Fragment politics = currentFragment(nav);
		assertTrue(politics instanceof StarsListCategoryFragment);
		click(footerButton(list(politics, R.id.stars_list)));
		Fragment form = currentFragment(nav);
		type(form, "Nom de scène", "Momo");
		List<String> missing = send(form);
		// A stage name alone satisfies the name rule, so only Description and Catégorie are still
		// reported missing.
		assertEquals("Veuillez remplir les champs obligatoires :\n- Description\n- Catégorie", missing.get(1));
		ShadowDialog.getLatestDialog().dismiss();
		type(form, "Description", "Humoriste.");
		((Spinner) field(form, "Catégorie")).setSelection(10);
		send(form);
		int before = backend.state().feedback().size();
		press(BUTTON_POSITIVE);
		// A name that already exists is refused after the confirmation: a toast is shown, the form
		// stays open and no feedback entry is added.
		assertEquals("Cette personnalité existe déjà : proposez plutôt une correction depuis sa fiche.", latestToast());
		assertEquals(form, currentFragment(nav));
		assertEquals(before, backend.state().feedback().size());

		back(nav);
		tapRow(list(currentFragment(nav), R.id.stars_list), "Hélène Marchand");
		Fragment star = currentFragment(nav);
		assertTrue(star instanceof StarDetailFragment);
		click(star.getView().findViewById(R.id.star_editer));
		// The correction button first asks for confirmation, and "OUI" is the positive button.
		assertEquals(List.of("Souhaitez-vous suggérer une modification pour Hélène Marchand ?", "NON", "OUI"), latestDialogTexts());
		press(BUTTON_POSITIVE);
		form = currentFragment(nav);
		// The correction form opens already filled with the star's current first name, last name,
		// description, category, city and country.
		assertTrue(visibleTexts(form.getView()).containsAll(List.of("Hélène", "Marchand", "Ministre de l'Emploi.", "Politique", "Paris", "France")));
		type(form, "Description", "Ministre du Travail.");
		sendAndConfirm(form);
		assertEquals(star, currentFragment(nav));
		Map<String, String> sent = lastSuggestion("updateStar");
		// A correction carries the star id, and any unchanged fields, such as category 1, are sent
		// as they were.
		assertEquals("1", sent.get("id_star"));
		assertEquals("Ministre du Travail.", sent.get("description"));
		assertEquals("1", sent.get("category"));
	}

	// a new media from the TV media list footer (Alerter → star → TV)
	@Test
	public void suggestANewMedia() {
		NavigationActivity nav = login("martin", "martin");
		tapRow(list(openDrawer(nav, "Alerter"), R.id.stars_list), "Hélène Marchand");
		holdingBackend(() -> currentFragment(nav).getView().findViewById(R.id.alert_place_buttontv).performClick());
		Fragment media = currentFragment(nav);
		click(footerButton(list(media, R.id.media_listview)));
		Fragment form = currentFragment(nav);
		assertTrue(form instanceof MediaSuggestFragment);
		// A media suggestion requires the name, the type and the country, while the city is
		// optional.
		assertEquals("Veuillez remplir les champs obligatoires du média :\n- Nom du média\n- Type de média\n- Pays", send(form).get(1));
		ShadowDialog.getLatestDialog().dismiss();

		type(form, "Nom du média", "Télé Océan");
		((Spinner) field(form, "Type de média")).setSelection(1);
		type(form, "Pays", "France");
		type(form, "Ville", "Brest");
		sendAndConfirm(form);
		// After the thank-you dialog, the screen that held the footer is shown again.
		assertEquals(media, currentFragment(nav));
		Map<String, String> sent = lastSuggestion("addMedia");
		assertEquals("Télé Océan", sent.get("name"));
		// Spinner position 1 is sent unchanged as type "1".
		assertEquals("1", sent.get("type"));
		assertEquals("France", sent.get("country"));
		assertEquals("Brest", sent.get("city"));
	}

	// a new programme from the programmes' suggest cell: days, begin and end with the hour picker
	@Test
	public void suggestANewProgramme() {
		NavigationActivity nav = login("martin", "martin");
		ListView medias = list(openDrawer(nav, "Emissions"), R.id.programs_list);
		View teleNation = row(medias, "Télé Nation");
		click(teleNation.findViewById(R.id.program_top_layout));
		// The text view is found first, and the loop then climbs to its ancestor that is a direct
		// child of the programmes layout, so the click lands on the cell itself.
		View cell = find(teleNation, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("+ Suggérer une émission"));
		while (cell.getParent() != teleNation.findViewById(R.id.progam_layout)) cell = (View) cell.getParent();
		click(cell);
		Fragment form = currentFragment(nav);
		assertTrue(form instanceof ProgramSuggestFragment);
		assertEquals("Veuillez remplir les champs obligatoires de l'émission :\n- Nom de l'émission\n- Jours de diffusion\n- Heure de début\n- Heure de fin\n- Animateur", send(form).get(1));
		ShadowDialog.getLatestDialog().dismiss();

		type(form, "Nom de l'émission", "Le Grand Soir");
		click(field(form, "Jours de diffusion"));
		ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Items 0 and 2 of the day list are checked, and they show as "Lundi, Mercredi".
		for (int day : new int[] {0, 2}) days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
		press(BUTTON_POSITIVE);
		pickTime(form, "Heure de début", 20, 45);
		pickTime(form, "Heure de fin", 22, 5);
		type(form, "Animateur", "Anne Roy");
		// Times are shown as hour, "H" and minute with two digits, so 22:05 reads 22H05.
		assertTrue(visibleTexts(form.getView()).containsAll(List.of("Lundi, Mercredi", "20H45", "22H05")));
		sendAndConfirm(form);
		Map<String, String> sent = lastSuggestion("addProgram");
		// The programme is attached to media 4, the channel whose row opened the form.
		assertEquals("4", sent.get("id_media"));
		assertEquals("Le Grand Soir", sent.get("name"));
		// The days are sent as their 1-based numbers joined together: items 0 and 2 give "13".
		assertEquals("13", sent.get("days"));
		assertEquals("20H45", sent.get("begin"));
		assertEquals("22H05", sent.get("end"));
		assertEquals("Anne Roy", sent.get("host"));
	}

	// a correction from the programme's page (prefilled, ":" sent as "H"), and the post-alert programme list footer
	@Test
	public void programmeCorrectionAndListFooter() {
		NavigationActivity nav = login("martin", "martin");
		ListView medias = list(openDrawer(nav, "Emissions"), R.id.programs_list);
		View teleNation = row(medias, "Télé Nation");
		click(teleNation.findViewById(R.id.program_top_layout));
		View cell = find(teleNation, v -> v instanceof TextView && ((TextView) v).getText().toString().equals("Le 20 heures"));
		while (cell.getParent() != teleNation.findViewById(R.id.progam_layout)) cell = (View) cell.getParent();
		click(cell);
		Fragment programme = currentFragment(nav);
		assertTrue(programme instanceof ProgramDetailFragment);
		click(programme.getView().findViewById(R.id.program_button_suggest));
		Fragment form = currentFragment(nav);
		// A prefilled correction shows the times with a colon, as 20:00 and 20:45.
		assertTrue(visibleTexts(form.getView()).containsAll(List.of("Le 20 heures", "Lundi, Mardi, Mercredi, Jeudi, Vendredi, Samedi, Dimanche", "20:00", "20:45", "Paul Berger")));
		pickTime(form, "Heure de fin", 21, 0);
		sendAndConfirm(form);
		assertEquals(programme, currentFragment(nav));
		Map<String, String> sent = lastSuggestion("updateProgram");
		assertEquals("5", sent.get("id_program"));
		assertEquals("4", sent.get("id_media"));
		// All seven days are sent as "1234567", and the colon is turned into "H" when the form is
		// sent.
		assertEquals("1234567", sent.get("days"));
		assertEquals("20H00", sent.get("begin"));
		assertEquals("21H00", sent.get("end"));

		tapRow(list(openDrawer(nav, "Alerter"), R.id.stars_list), "Hélène Marchand");
		holdingBackend(() -> currentFragment(nav).getView().findViewById(R.id.alert_place_buttonradio).performClick());
		ListView radios = list(currentFragment(nav), R.id.media_listview);
		radios.performItemClick(radios.getAdapter().getView(0, null, radios), 0, 0);
		idle();
		// The choice text names the radio picked in the list, and the test later matches its
		// ending " sur <name> ?" against the backend media to find the expected id.
		String when = ((TextView) currentFragment(nav).getView().findViewById(R.id.postalert_choice_desc)).getText().toString();
		holdingBackend(() -> currentFragment(nav).getView().findViewById(R.id.postalert_choice_2_button).performClick());
		click(footerButton(list(currentFragment(nav), R.id.media_listview)));
		form = currentFragment(nav);
		assertTrue(form instanceof ProgramSuggestFragment);
		type(form, "Nom de l'émission", "Midi Info");
		click(field(form, "Jours de diffusion"));
		ListView days = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		days.performItemClick(days.getAdapter().getView(4, null, days), 4, 4);
		press(BUTTON_POSITIVE);
		pickTime(form, "Heure de début", 12, 0);
		pickTime(form, "Heure de fin", 12, 30);
		type(form, "Animateur", "Inès Roche");
		sendAndConfirm(form);
		String radio = backend.state().media().stream().filter(m -> when.endsWith(" sur " + m.name() + " ?")).findFirst().get().id() + "";
		// A programme suggested from the post-alert footer is attached to the radio chosen earlier
		// in that flow.
		assertEquals(radio, lastSuggestion("addProgram").get("id_media"));
	}
}
