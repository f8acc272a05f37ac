/*
 * Covers the in-person event alert: the form reached from the star's place screen, its date and
 * hour pickers and the place autocomplete. It also covers the optional image and link, the preview
 * and the post. The helpers open the form, send touch-up events to fields that react to touch
 * rather than click, drive the date and time dialogs, pick the first place suggestion and build
 * blank PNG bytes. The first test checks what the backend stored, including the size of the
 * uploaded image. The second walks through the form's validation messages in the order the form
 * gives them.
 */
package com.dramelio.ihm.postalert;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.alert.AlertSteps;
import com.dramelio.ihm.locales.AlertLocaleFragment;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import replacement.backend.BackendState;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a local event alert (PostAlertLocale → preview → post), with the checks of its form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostAlertLocaleJobsTest extends AlertSteps {

	/** Alerter → the star → "En personne": the form. */
	static View openForm(NavigationActivity nav, String star) {
		openDrawer(nav, "Alerter");
		tapRow(nav, star);
		tap(nav, R.id.alert_place_button_local);
		assertTrue(currentFragment(nav) instanceof PostAlertLocale);
		return currentFragment(nav).getView();
	}

	static void touch(View field) {
		// A single ACTION_UP at (0, 0) with zero times is enough for fields that open their picker
		// from a touch listener rather than a click.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	static void pickDate(View form, Calendar day) {
		touch(form.findViewById(R.id.date));
		((DatePickerDialog) shownDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		press(BUTTON_POSITIVE);
	}

	static void pickHour(View opener, int hour, int minute) {
		// The start hour is an EditText opened by touch; the end-hour opener is a plain view and
		// is clicked.
		if (opener instanceof EditText) touch(opener);
		else click(opener);
		((TimePickerDialog) shownDialog()).updateTime(hour, minute);
		press(BUTTON_POSITIVE);
	}

	/** Types in the place field and taps the first suggestion of the Places drop-down. */
	static void choosePlace(View form, String typed) throws Exception {
		AutoCompleteTextView place = form.findViewById(R.id.location);
		place.setText(typed);
		// Suggestions arrive asynchronously; waiting until the adapter has rows avoids opening an
		// empty drop-down.
		waitFor(() -> place.getAdapter().getCount() > 0);
		place.showDropDown();
		// The popup is a private field of AutoCompleteTextView, read by reflection under the name
		// mPopup to reach its ListView; if that name is absent, this step throws
		// NoSuchFieldException.
		java.lang.reflect.Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView list = ((ListPopupWindow) popup.get(place)).getListView();
		// performItemClick, given a freshly built view for position 0, fires the item-click
		// listener the way a user tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
	}

	static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A new BufferedImage has all pixels zero, so the PNG is a black image of the requested
		// size.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	@Test
	public void postLocalEventAlert() throws Exception {
		NavigationActivity nav = login("martin", "martin");
		View form = openForm(nav, "Nadia Caron");
		((EditText) form.findViewById(R.id.event_name)).setText("Nadia Caron en dédicace");
		((EditText) form.findViewById(R.id.local_description)).setText("Dédicace de son album.");
		Calendar day = Calendar.getInstance();
		// Three days ahead keeps the date in the future whatever the time of day.
		day.add(Calendar.DAY_OF_MONTH, 3);
		pickDate(form, day);
		pickHour(form.findViewById(R.id.hour), 18, 30);
		pickHour(form.findViewById(R.id.addhour), 20, 0);
		choosePlace(form, "Arena");
		// After a suggestion is picked, the field shows its full description.
		assertEquals("Arena Paris-Est, Paris, France", text(nav, R.id.location));
		click(form.findViewById(R.id.check_presence));
		((EditText) form.findViewById(R.id.info)).setText("tickets.example/nadia");

		BufferedImage poster = new BufferedImage(90, 60, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(poster, "png", png);
		Uri uri = Uri.parse("content://com.example.documents/affiche.png");
		// The shadowed content resolver serves the PNG bytes for this URI, so the picker result
		// can point at it without a real provider.
		shadowOf(nav.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		click(form.findViewById(R.id.image));
		// The image button starts a document picker for a result; the test reads that intent and
		// sends back the URI as if a file had been chosen.
		Intent pick = shadowOf(nav).getNextStartedActivityForResult().intent;
		assertEquals(List.of(Intent.ACTION_OPEN_DOCUMENT, "image/*"), List.of(pick.getAction(), pick.getType()));
		shadowOf(nav).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		// Once an image is set, the same button offers to remove it, which the second test uses.
		assertEquals("Supprimer l'image", text(nav, R.id.image));

		tap(nav, R.id.validate);
		assertTrue(currentFragment(nav) instanceof AlertLocaleFragment);
		// SimpleDateFormat uses the default locale here, and the quoted 'le ' is literal text
		// before the zero-padded day and the month name.
		assertEquals("Nadia Caron en dédicace|" + new SimpleDateFormat("'le 'dd MMMM").format(day.getTime())
				+ "\n18:30|fin à 20:00|Arena Paris-Est, Paris, France|Itinéraire|Dédicace de son album.|Rappel|Partager|Plus d'infos|Valider", screen(nav));
		// The preview's own validate button posts the alert; the comment dialog follows.
		tap(nav, R.id.validate);
		((EditText) shownDialog().findViewById(R.id.dialog_com_et)).setText("Venez nombreux !");
		click(shownDialog().findViewById(R.id.dialog_com_envoyer));
		assertEquals("Votre alerte a été envoyée. Merci !", latestToast());
		assertTrue(currentFragment(nav) instanceof AlertStarListFragment);

		BackendState.Alert posted = lastPosted();
		// Calendar.MONTH is zero-based and LocalDate months start at 1, hence the +1.
		LocalDate when = LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
		// withSecond(0) drops the seconds so the times compare to the minute.
		assertEquals(List.of(3, 2, "Nadia Caron en dédicace", "ChIJ_arena_paris_est", true, "Venez nombreux !", when.atTime(18, 30), when.atTime(20, 0)),
				List.of(posted.kind(), posted.posterId(), posted.name(), posted.placeId(), posted.itw(), posted.comment(),
						posted.start().withSecond(0), posted.end().withSecond(0)));
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(backend.state().upload("place/" + posted.picture())));
		// The picked poster was 90 by 60 but the upload is 90 by 30, so the app changes the
		// image's height before sending it.
		assertEquals(List.of(90, 30), List.of(sent.getWidth(), sent.getHeight()));
		assertEquals("1", backend.state().receivedBy(1).get(posted.id())); // sentinelle, in Paris, follows Nadia Caron

		openDrawer(nav, "Mes alertes"); // seen in my sent alerts, with its description
		tap(nav, R.id.sent_button);
		tapRow(nav, "Nadia Caron en dédicace");
		assertTrue(screen(nav).contains("|Dédicace de son album.|"));
	}

	/** The form's checks, in their order, and its pickers' rules. */
	@Test
	public void localFormChecks() throws Exception {
		NavigationActivity nav = login("martin", "martin");
		View form = openForm(nav, "Nadia Caron");
		// One validate button is clicked again after each fix, and each click reports the first
		// field still missing.
		View validate = form.findViewById(R.id.validate);
		click(validate);
		assertEquals("Veuillez indiquer le nom de l'événement", latestToast());
		((EditText) form.findViewById(R.id.event_name)).setText("Showcase");
		click(validate);
		assertEquals("Veuillez indiquer le lieu", latestToast());
		AutoCompleteTextView place = form.findViewById(R.id.location);
		place.setText("Lyon centre");
		place.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Text typed without choosing a suggestion is cleared on Done and a toast is shown, so
		// only a listed place can stay in the field.
		assertEquals("", place.getText().toString());
		assertEquals("Selectionnez un lieu dans la liste de propositions", latestToast());
		choosePlace(form, "Grand Hall");
		click(validate);
		assertEquals("Veuillez indiquer l'heure", latestToast());

		// Neither hour picker opens before a date exists; both the start and the end hour are
		// checked.
		touch(form.findViewById(R.id.hour));
		assertEquals("Choisir une date en premier", latestToast());
		click(form.findViewById(R.id.addhour));
		assertEquals("Choisir une date en premier", latestToast());
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(form, past);
		assertEquals("Vous ne pouvez pas poster dans le passé !", latestToast());
		// A past date is refused and the date field is left empty.
		assertEquals("", text(nav, R.id.date));
		pickDate(form, Calendar.getInstance()); // today is not the past
		// dd/MM/yyyy is the date field's display format.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime()), text(nav, R.id.date));
		// 23:59 keeps the hour in the future on any run made before the last minute of the day.
		pickHour(form.findViewById(R.id.hour), 23, 59);

		click(form.findViewById(R.id.test)); // no link to test
		assertTrue(currentFragment(nav) instanceof PostAlertLocale);
		((EditText) form.findViewById(R.id.info)).setText("www.example.org/showcase");
		click(form.findViewById(R.id.test));
		assertEquals("http://www.example.org/showcase", viewerUrl(nav));
		back(nav);

		((EditText) form.findViewById(R.id.local_description)).setText(new String(new char[250]).replace('\0', 'a'));
		assertEquals("Description limitée à 250 caractères", latestToast());
		pickHour(form.findViewById(R.id.addhour), 23, 59); // an end hour and an image, both taken off again
		// Clicking the end-hour opener a second time, once an hour is set, removes that hour
		// instead of opening the picker again.
		click(form.findViewById(R.id.addhour));
		Uri uri = Uri.parse("content://com.example.documents/affiche.png");
		byte[] image = png(90, 60);
		shadowOf(nav.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
		click(form.findViewById(R.id.image));
		shadowOf(nav).receiveResult(shadowOf(nav).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		// The second click on the image button removes the image it just received.
		click(form.findViewById(R.id.image));
		click(validate);
		assertTrue(currentFragment(nav) instanceof AlertLocaleFragment);
		// With no end hour and no image, the preview shows no end line and hides its picture view.
		assertFalse(screen(nav).contains("fin à"));
		assertEquals(View.GONE, nav.findViewById(R.id.alerte_detail_presse_picture).getVisibility());
	}
}
