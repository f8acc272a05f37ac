/*
 * Drives the app through the home-city prompt, the city settings screen and the local-alert
 * perimeter screen, and checks what each step leaves in the backend, in DataHolder and in the
 * stored account. cityPrompt signs a new member up and returns the city dialog shown over A
 * l'antenne. type and pick then fill the autocomplete field and choose a suggestion. The two
 * settings tests reach the same field, and the perimeter rows, through the Paramètres drawer
 * entry. The @Before step clears the static dialogShown flag, so each test starts as a fresh
 * process would, with the prompt not yet offered.
 */
package com.dramelio.ihm.locales;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.dramelio.AppHarness;
import com.dramelio.DataHolder;
import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alantenne.AlantenneFragment;
import com.dramelio.ihm.connection.DetailAccountFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.backend.BackendState;

import static com.dramelio.ihm.connection.AccountJobsTest.member;
import static com.dramelio.ihm.connection.AccountJobsTest.signUp;
import static com.dramelio.ihm.connection.AccountJobsTest.signUpForm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home city and the default local-alert perimeter. */
@RunWith(RobolectricTestRunner.class)
public class LocalesJobsTest extends AppHarness {

	@Before
	public void newProcess() {
		// the city prompt is offered once per process
		AlantenneFragment.dialogShown = false;
	}

	/** A new member has no city: A l'antenne, under the tutorial, offers the city dialog. */
	static DialogFragment cityPrompt(String pseudo) {
		signUp(signUpForm(), pseudo, pseudo + "@example.org", "secret", "secret", true);
		NavigationActivity nav = OnAirApplication.getInstance().getNavigationActivity();
		// Sign-up is expected to land on A l'antenne, the screen the prompt is shown over.
		assertTrue(currentFragment(nav) instanceof AlantenneFragment);
		// The tag lookup is repeated through waitFor before the cast below; without the wait, a
		// missing fragment would make prompt.getDialog() throw a NullPointerException.
		waitFor(() -> nav.getSupportFragmentManager().findFragmentByTag("SettingsLocalesDialog") != null);
		DialogFragment prompt = (DialogFragment) nav.getSupportFragmentManager().findFragmentByTag("SettingsLocalesDialog");
		assertTrue(prompt.getDialog().isShowing());
		return prompt;
	}

	/** Types text and waits for the Places suggestions; returns the city field. */
	static AutoCompleteTextView type(View root, String text) {
		// The field is looked up under whatever root the caller passes: the dialog's decor view
		// for the prompt, or the fragment's view in the settings.
		AutoCompleteTextView city = (AutoCompleteTextView) root.findViewById(R.id.autocomplete_city);
		city.requestFocus();
		city.setText(text);
		// Both conditions are needed: a non-empty adapter alone could be left from earlier text,
		// so the field must also still hold exactly the typed text.
		waitFor(() -> city.getAdapter().getCount() > 0 && text.equals(city.getText().toString()));
		return city;
	}

	/** Taps the suggestion that has this text. */
	static void pick(AutoCompleteTextView city, String suggestion) {
		// Items are matched by full equality, so the caller passes a whole item such as "Lyon,
		// France", not the typed prefix.
		for (int i = 0; i < city.getAdapter().getCount(); i++) {
			if (suggestion.equals(city.getAdapter().getItem(i))) {
				// The text is set first, as a real tap would set it, and then the listener is
				// called directly with a null parent and with i as both position and id.
				city.setText(suggestion);
				city.getOnItemClickListener().onItemClick(null, city, i, i);
				return;
			}
		}
		// Reached only when no adapter item equals the suggestion; the test fails with the missing
		// text.
		throw new AssertionError("no suggestion " + suggestion);
	}

	@Test
	public void setMyHomeCityFromThePrompt() {
		DialogFragment prompt = cityPrompt("ines");
		Dialog dialog = prompt.getDialog();
		// The lowercase prefix "lyo" must still give "Lyon, France" as the first suggestion.
		AutoCompleteTextView city = type(dialog.getWindow().getDecorView(), "lyo");
		assertEquals("Lyon, France", city.getAdapter().getItem(0));
		pick(city, "Lyon, France");
		click(dialog.findViewById(R.id.but_ok));
		// Waits for the backend's stored place id first, then for the dialog to close, before the
		// remaining fields are checked.
		waitFor(() -> "ChIJ_lyon".equals(member("ines").gpidCity()));
		waitFor(() -> !dialog.isShowing());
		BackendState.Member ines = member("ines");
		assertEquals("Lyon, France", ines.city());
		assertEquals("45.764", ines.latitude());
		// The place id must be copied into the DataHolder singleton, as well as into the backend
		// and the account.
		assertEquals("ChIJ_lyon", DataHolder.getInstance().GPID_city);
		assertEquals("Lyon, France", OnAirApplication.getAccount(city.getContext()).getUser().getCity());
	}

	@Test
	public void thePromptRefusesAnUnknownCityAndLaterCloses() {
		Dialog dialog = cityPrompt("jade").getDialog();
		// "Lyon" is typed but no suggestion is chosen, so OK is refused with the "Ville
		// incorrecte" toast.
		AutoCompleteTextView city = type(dialog.getWindow().getDecorView(), "Lyon");
		click(dialog.findViewById(R.id.but_ok));
		assertEquals("Ville incorrecte", latestToast());

		// the keyboard's Done key (no key event) keeps the typed text
		city.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Ville incorrecte", latestToast());
		assertEquals("Lyon", city.getText().toString());

		// Later closes the dialog without storing anything, so both the backend and DataHolder
		// keep an empty place id.
		click(dialog.findViewById(R.id.later));
		assertFalse(dialog.isShowing());
		assertEquals("", member("jade").gpidCity());
		assertEquals("", DataHolder.getInstance().GPID_city);
	}

	// from Paramètres > Ma ville: the field starts with the city held
	@Test
	public void changeMyCityFromTheSettings() {
		NavigationActivity nav = login("martin", "martin");
		DetailAccountFragment settings = (DetailAccountFragment) openDrawer(nav, "Paramètres");
		click(settings.getView().findViewById(R.id.detail_account_city_settings));
		Fragment screen = currentFragment(nav);
		assertTrue(screen instanceof SettingsAlertLocalCityFragment);
		AutoCompleteTextView field = (AutoCompleteTextView) screen.getView().findViewById(R.id.autocomplete_city);
		// The field starts with the stored city; the test waits for it before typing over it.
		waitFor(() -> "Lyon, France".equals(field.getText().toString()));

		AutoCompleteTextView city = type(screen.getView(), "bord");
		pick(city, "Bordeaux, France");
		click(screen.getView().findViewById(R.id.validate));
		waitFor(() -> "ChIJ_bordeaux".equals(member("martin").gpidCity()));
		// Validating returns to the settings fragment once the backend holds the new place id.
		waitFor(() -> currentFragment(nav) instanceof DetailAccountFragment);
		assertEquals("Bordeaux, France", OnAirApplication.getAccount(nav).getUser().getCity());
	}

	@Test
	public void setTheDefaultLocalAlertPerimeter() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		DetailAccountFragment settings = (DetailAccountFragment) openDrawer(nav, "Paramètres");
		click(settings.getView().findViewById(R.id.detail_account_perimeter));
		Fragment screen = currentFragment(nav);
		assertTrue(screen instanceof SettingsAlertLocalFragment);
		// rows and checks are parallel arrays: tapping rows[i] stores perimeter i + 1, and
		// checks[i] is that row's tick.
		int[] rows = { R.id.local1, R.id.local2, R.id.local3, R.id.local4, R.id.local5 };
		int[] checks = { R.id.check1, R.id.check2, R.id.check3, R.id.check4, R.id.check5 };
		View view = screen.getView();
		// the stored perimeter (2, "Mon département") is ticked
		for (int i = 0; i < 5; i++) {
			// Only index 1 is visible, because the stored perimeter is 2.
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, view.findViewById(checks[i]).getVisibility());
		}
		assertEquals(2, member("sentinelle").perimeter());
		// Walks from the fifth row down to the first, so each tap stores row + 1 (row 4 stores 5,
		// row 0 stores 1) and leaves exactly one tick visible.
		for (int row = 4; row >= 0; row--) {
			click(view.findViewById(rows[row]));
			assertEquals(row + 1, member("sentinelle").perimeter());
			for (int i = 0; i < 5; i++) {
				assertEquals(i == row ? View.VISIBLE : View.INVISIBLE, view.findViewById(checks[i]).getVisibility());
			}
		}
	}
}
