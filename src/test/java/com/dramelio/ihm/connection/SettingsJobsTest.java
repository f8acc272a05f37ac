/*
 * Robolectric tests drive the settings screen of a logged-in account against the test backend:
 * opening each settings row, logging out, editing the profile and password, and changing the
 * photo. The static helpers `settings`, `row`, `back`, `editProfile` and `passwords` chain
 * together, so each step acts on whatever fragment `currentFragment` reports at that moment. Each
 * test checks the app's screens and then reads the backend state to confirm what was actually
 * stored. Several tests then clear the in-memory account and call `launch()`, to show that the
 * stored credentials still lead to the expected start screen.
 */
package com.dramelio.ihm.connection;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dramelio.AppHarness;
import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.entities.Member;
import com.dramelio.ihm.locales.SettingsAlertLocalCityFragment;
import com.dramelio.ihm.locales.SettingsAlertLocalFragment;
import com.dramelio.ihm.members.MyFriendsFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.PostAlertAbout;
import com.dramelio.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import replacement.backend.BackendState;

import static com.dramelio.ihm.connection.AccountJobsTest.member;
import static com.dramelio.ihm.connection.AccountJobsTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends AppHarness {

	/**
	 * Casts whatever the drawer entry opens, so the call fails with a ClassCastException if that
	 * entry ever shows another fragment type.
	 */
	static DetailAccountFragment settings(NavigationActivity nav) {
		return (DetailAccountFragment) openDrawer(nav, "Paramètres");
	}

	/** Taps a row of Paramètres and returns the screen then shown in the frame. */
	static Fragment row(NavigationActivity nav, int row) {
		// Looks the row id up in the current fragment's view, so the caller must be on the
		// settings screen; the frame is read again after the click to get the screen the tap
		// opened.
		click(currentFragment(nav).getView().findViewById(row));
		return currentFragment(nav);
	}

	static void back(NavigationActivity nav) {
		// Pops the top screen synchronously, so the next `row` call finds the settings view in the
		// frame again.
		nav.getSupportFragmentManager().popBackStackImmediate();
		idle();
	}

	@Test
	public void settingsShowTheAccountAndOpenEachScreen() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		List<String> texts = visibleTexts(settings(nav).getView());
		// The first four visible texts of the settings screen are the username, email, city and
		// the level label, in that order.
		assertEquals(List.of("sentinelle", "sentinelle@example.org", "Paris", Member.Level.SENTINELLE.getLibelle()), texts.subList(0, 4));
		assertTrue(texts.contains("Se déconnecter"));

		assertTrue(row(nav, R.id.detail_account_edit) instanceof EditAccountFragment);
		back(nav);
		assertTrue(row(nav, R.id.detail_account_perimeter) instanceof SettingsAlertLocalFragment);
		back(nav);
		assertTrue(row(nav, R.id.detail_account_city_settings) instanceof SettingsAlertLocalCityFragment);
		back(nav);
		assertTrue(row(nav, R.id.detail_account_recall) instanceof RecallTypeSettingsFragment);
		back(nav);
		assertTrue(row(nav, R.id.detail_account_friends) instanceof MyFriendsFragment);
		back(nav);
		row(nav, R.id.detail_account_about);
		// About opens as a dialog fragment found by its tag, not in the frame, so it has to be
		// dismissed before the next row can be tapped.
		assertTrue(nav.getSupportFragmentManager().findFragmentByTag(PostAlertAbout.TAG) instanceof PostAlertAbout);
		((PostAlertAbout) nav.getSupportFragmentManager().findFragmentByTag(PostAlertAbout.TAG)).dismiss();
		idle();

		// These two rows start activities instead of replacing the fragment, so the frame still
		// holds the settings screen afterwards.
		row(nav, R.id.detail_account_facebook);
		assertTrue(follow(nav) instanceof RattachementCompteFacebookActivity);
		row(nav, R.id.detail_account_twitter);
		assertTrue(follow(nav) instanceof RattachementCompteActivity);
		assertTrue(currentFragment(nav) instanceof DetailAccountFragment);
	}

	// log out
	@Test
	public void logOutReturnsToTheWelcomeScreen() {
		NavigationActivity nav = login("martin", "martin");
		// The token is read before logout, because logging out is expected to make the backend
		// forget it.
		String token = OnAirApplication.getAccount(nav).getToken();
		settings(nav);
		row(nav, R.id.detail_account_logout);
		// Logging out does three checks: the backend no longer knows the token, the stored
		// `account_OK` flag is false, and the welcome screen starts with CLEAR_TASK set so the
		// navigation screen cannot be reached with Back.
		assertNull(backend.state().memberByToken(token));
		assertFalse(prefs().getBoolean("account_OK", false));
		Intent welcome = nextStarted();
		assertEquals(AcceuilActivity.class.getName(), welcome.getComponent().getClassName());
		assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// With the in-memory account cleared, `launch()` can only use what is stored, and it lands
		// on the welcome screen, so no login survives.
		OnAirApplication.getInstance().setAccount(null);
		assertTrue(launch() instanceof AcceuilActivity);
	}

	static EditAccountFragment editProfile(NavigationActivity nav) {
		settings(nav);
		return (EditAccountFragment) row(nav, R.id.detail_account_edit);
	}

	/**
	 * Fills the three password fields and presses validate in one go; each call sends the whole
	 * form, so other field edits made before it are sent too.
	 */
	static void passwords(View form, String current, String next, String confirm) {
		((EditText) form.findViewById(R.id.account_edit_pass)).setText(current);
		((EditText) form.findViewById(R.id.account_edit_pass_new)).setText(next);
		((EditText) form.findViewById(R.id.account_edit_pass_new_confirm)).setText(confirm);
		click(form.findViewById(R.id.account_edit_valid));
	}

	@Test
	public void editMyProfileAndPassword() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		View form = editProfile(nav).getView();
		assertEquals("Sophie", ((EditText) form.findViewById(R.id.account_edit_firstname)).getText().toString());
		assertEquals("12/04/1980", ((EditText) form.findViewById(R.id.account_edit_birthday)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.account_edit_hide_pass).getVisibility());
		click(form.findViewById(R.id.account_edit_birthday)); // the picker opens on the birthday; cancelled, it keeps it
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so the shown 12/04/1980 gives year 1980, month 3 and
		// day 12.
		assertEquals(List.of(1980, 3, 12), List.of(picker.getDatePicker().getYear(), picker.getDatePicker().getMonth(), picker.getDatePicker().getDayOfMonth()));
		picker.cancel();
		idle();

		((EditText) form.findViewById(R.id.account_edit_firstname)).setText("Sophia");
		((EditText) form.findViewById(R.id.account_edit_phone)).setText("0655443322");
		// A valid password change together with the edited fields returns to the settings screen,
		// which shows that the save went through.
		passwords(form, "sentinelle", "veilleur", "veilleur");
		assertTrue(currentFragment(nav) instanceof DetailAccountFragment);
		BackendState.Member m = member("sentinelle");
		assertEquals("Sophia", m.firstname());
		assertEquals("0655443322", m.phone());
		// The form shows dd/MM/yyyy, but the backend keeps the birthday in ISO form, so 12/04/1980
		// is stored as 1980-04-12.
		assertEquals("1980-04-12", m.birthday());
		// The backend stores only the MD5 of the password, so the check compares hashes.
		assertEquals(Utils.md5("veilleur"), m.passwordMd5());

		// the next start logs in with the new password
		OnAirApplication.getInstance().setAccount(null);
		Activity screen = launch();
		assertTrue("restart gave " + screen, screen instanceof NavigationActivity);
		// The first name comes from the account rebuilt at restart, so it reflects the backend
		// copy and not the form.
		assertEquals("Sophia", OnAirApplication.getAccount(screen).getUser().getFirstname());
	}

	@Test
	public void passwordChecksOfTheProfile() throws Exception {
		// The gender field is private, so reflection sets it to an empty string on the backend
		// member before login, giving a profile with no gender.
		Field sexe = BackendState.Member.class.getDeclaredField("sexe");
		sexe.setAccessible(true);
		sexe.set(member("martin"), ""); // no gender given
		NavigationActivity nav = login("martin", "martin");
		View form = editProfile(nav).getView();
		// The checks run in this order: wrong current password, a new password and confirmation
		// that differ only in case, and then a 3-character password, which is below the
		// 4-character minimum; each one shows its own toast.
		passwords(form, "wrong", "nouveau", "nouveau");
		assertEquals("Votre mot de passe actuel n'est pas le bon", latestToast());
		passwords(form, "martin", "nouveau", "nouveaU");
		assertEquals("Les deux mots de passe saisi sont différents", latestToast());
		passwords(form, "martin", "abc", "abc");
		assertEquals("Votre mot de passe doit contenir au moins 4 caractères", latestToast());
		// After all three refusals the form is still shown and the stored hash is still that of
		// the old password.
		assertTrue(currentFragment(nav) instanceof EditAccountFragment);
		assertEquals(Utils.md5("martin"), member("martin").passwordMd5());

		// after one change, the new password is the current one
		passwords(form, "martin", "nouveau", "nouveau");
		// A successful save leaves the form, so the profile is opened again before the second
		// change, which must give the new password as the current one.
		form = editProfile(nav).getView();
		passwords(form, "nouveau", "encore", "encore");
		assertTrue(currentFragment(nav) instanceof DetailAccountFragment);
		assertEquals(Utils.md5("encore"), member("martin").passwordMd5());
		assertEquals("", member("martin").sexe()); // the gender list was not touched
	}

	// the photo, picked, turned, sent as multipart, then shown from the backend
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeMyPhoto() throws Exception {
		NavigationActivity nav = login("martin", "martin");
		View form = editProfile(nav).getView();
		View rotate = form.findViewById(R.id.account_edit_photo_rotate);
		// The rotate button stays hidden until a photo has been picked.
		assertEquals(View.GONE, rotate.getVisibility());

		// A 60×30 image is wider than it is tall, so a single rotation can be seen in the upload
		// as swapped dimensions; native graphics mode makes `compress` write real PNG bytes.
		Bitmap wide = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		wide.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver serves the PNG bytes for the picked URI, so the app can read
		// the image back as if it came from the gallery.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));

		click(form.findViewById(R.id.account_edit_photo));
		ShadowActivity.IntentForResult chooser = shadowOf(nav).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		// Feeds the picker result, with the URI as its data, back to the activity that asked for
		// it.
		shadowOf(nav).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		assertEquals(View.VISIBLE, rotate.getVisibility());
		// One quarter turn is applied before saving.
		click(rotate);
		click(form.findViewById(R.id.account_edit_valid));
		assertTrue(currentFragment(nav) instanceof DetailAccountFragment);

		int id = member("martin").id();
		// The upload is stored under member/<id>.jpg; after the turn the sent image is 30 wide and
		// 60 tall.
		BufferedImage sent = ImageIO.read(new ByteArrayInputStream(backend.state().upload("member/" + id + ".jpg")));
		assertEquals(30, sent.getWidth());
		assertEquals(60, sent.getHeight());

		// next start: Paramètres shows the photo the backend serves
		OnAirApplication.getInstance().setAccount(null);
		NavigationActivity again = (NavigationActivity) launch();
		// The restarted account's photo path ends with the same upload key, so the settings screen
		// loads the image the backend serves.
		assertTrue(OnAirApplication.getAccount(again).getUser().getPhoto().endsWith("/member/" + id + ".jpg"));
		ImageView photo = (ImageView) settings(again).getView().findViewById(R.id.detail_account_photo);
		// Picasso hands its result over after a delay of the app's clock
		waitFor(() -> {
			// Each loop advances the main looper by 300 ms of virtual time until the ImageView has
			// a drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			return photo.getDrawable() != null;
		});
	}
}
