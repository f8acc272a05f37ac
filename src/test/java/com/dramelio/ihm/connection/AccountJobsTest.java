/*
 * Robolectric tests that drive the account flows (login, sign-up by form, Facebook or Twitter,
 * forgotten password, help, switching base, relaunch) through the real activities, then check the
 * screen shown, the toasts and dialogs, the default preferences and the shared backend's state.
 * The helpers chain: welcome launches, taps a welcome button and follows to the next screen;
 * signUpForm builds on welcome, and signUp fills that form and follows again. Backend lookups lock
 * on backend.state(). To exercise the stored session, some tests drop the in-memory account with
 * setAccount(null), and some also clear the preferences, before launching again.
 */
package com.dramelio.ihm.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dramelio.AppHarness;
import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.alantenne.AlantenneFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceManager;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import replacement.backend.BackendState;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, sign up and keep the session. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHarness {

	/** From the launcher through the welcome screen's "Connexion" or "Inscription" to Acceuil2Activity. */
	public static Activity welcome(int button) {
		// Each step takes the activity the previous one led to, so a test can assert the screen
		// type it gets back.
		Activity screen = launch();
		click(screen.findViewById(button));
		return follow(screen);
	}

	/** The sign-up form, reached from the welcome screen. */
	public static Activity signUpForm() {
		// Inscription first, then the onAir button on the screen it opens; Connexion would show
		// the login fields instead.
		Activity screen = welcome(R.id.acceuil_butt_inscription);
		click(screen.findViewById(R.id.inscri_butt_conn_onair));
		return follow(screen);
	}

	/** Fills the sign-up form and taps "Créer mon compte"; returns the screen then shown. */
	public static Activity signUp(Activity form, String pseudo, String mail, String pass, String confirm, boolean terms) {
		((EditText) form.findViewById(R.id.inscri_on_air_pseudo)).setText(pseudo);
		((EditText) form.findViewById(R.id.inscri_on_air_email)).setText(mail);
		((EditText) form.findViewById(R.id.inscri_on_air_mdp)).setText(pass);
		((EditText) form.findViewById(R.id.inscri_on_air_mdpconf)).setText(confirm);
		((CheckBox) form.findViewById(R.id.inscri_check_rules)).setChecked(terms);
		// The returned activity is the form itself when validation or the server refuses, as
		// signUpFormChecksEachRule asserts.
		click(form.findViewById(R.id.inscri_but_validate));
		return follow(form);
	}

	/**
	 * The cast assumes the latest dialog is an AlertDialog; tests call this right after the tap
	 * that shows it.
	 */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/**
	 * The id is searched in the dialog's own views, not the activity's, because the registration
	 * and forgotten-password fields live there.
	 */
	public static EditText field(AlertDialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	/**
	 * The app keeps "account_OK", "envbase" and "account" here, so tests read and clear them
	 * through this.
	 */
	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Locking on backend.state() keeps the read consistent with the backend's own updates; the
	 * result is null when no member has the pseudo.
	 */
	public static BackendState.Member member(String pseudo) {
		synchronized (backend.state()) {
			return backend.state().memberByPseudo(pseudo);
		}
	}

	@Test
	public void logInWithEmailAndPassword() {
		Activity screen = welcome(R.id.acceuil_butt_connexion);
		((EditText) screen.findViewById(R.id.conn_edit_mail)).setText("martin@example.org");
		((EditText) screen.findViewById(R.id.conn_edit_pass)).setText("martin");
		click(screen.findViewById(R.id.conn_butt_valid));
		screen = follow(screen);
		assertTrue(screen instanceof NavigationActivity);
		assertTrue(currentFragment((NavigationActivity) screen) instanceof AlantenneFragment);
		assertEquals("martin", OnAirApplication.getAccount(screen).getUser().getPseudo());
		// Resolving the app's token back to a member proves the token is one the backend issued
		// for martin, not just any string.
		assertEquals(member("martin").id(), backend.state().memberByToken(OnAirApplication.getAccount(screen).getToken()).id());
		assertTrue(prefs().getBoolean("account_OK", false));
	}

	@Test
	public void loginErrorsShowTheServerMessageAndStay() {
		Activity screen = welcome(R.id.acceuil_butt_connexion);
		EditText mail = (EditText) screen.findViewById(R.id.conn_edit_mail);
		EditText pass = (EditText) screen.findViewById(R.id.conn_edit_pass);
		mail.setText("martin");
		pass.setText("wrong");
		click(screen.findViewById(R.id.conn_butt_valid));
		// The server's error text reaches the user unchanged as a toast.
		assertEquals("Mot de passe incorrect.", latestToast());
		mail.setText("nobody");
		click(screen.findViewById(R.id.conn_butt_valid));
		assertEquals("Aucun compte ne correspond à cet e-mail ou ce pseudo.", latestToast());
		// No started intent means the login screen stays; the flag then stays false too.
		assertNull(nextStarted());
		assertFalse(prefs().getBoolean("account_OK", false));
	}

	// the registration dialog asks for the missing fields, then confirmRegister
	@Test
	public void signUpWithFacebookThroughTheRegistrationDialog() {
		Activity screen = welcome(R.id.acceuil_butt_inscription);
		assertEquals("Inscription avec Facebook", ((Button) screen.findViewById(R.id.conn_butt_facebook)).getText().toString());
		click(screen.findViewById(R.id.conn_butt_facebook));
		// The Facebook sign-up opens a registration dialog, not a new screen.
		AlertDialog dialog = dialog();
		String proposed = field(dialog, R.id.connection_pseudo).getText().toString();
		assertTrue(proposed.startsWith("fb_"));
		assertEquals("", field(dialog, R.id.connection_email).getText().toString());
		// The backend has already made a pending member under the proposed fb_ pseudo before
		// anything is confirmed.
		assertTrue(member(proposed).pending());

		// The email is empty, so the dialog reports it and no account is confirmed.
		click(dialog.getButton(BUTTON_POSITIVE));
		assertTrue(latestDialogTexts().contains("Veuillez renseigner un email"));
		// Now the pseudo is the empty field, which proves each field is checked on its own.
		field(dialog, R.id.connection_pseudo).setText("");
		field(dialog, R.id.connection_email).setText("fanny@example.org");
		click(dialog.getButton(BUTTON_POSITIVE));
		assertTrue(latestDialogTexts().contains("Veuillez renseigner un pseudo"));

		field(dialog, R.id.connection_pseudo).setText("fanny");
		click(dialog.getButton(BUTTON_POSITIVE));
		// Once both fields are filled, confirmation leads to the tutorial on top of the app.
		screen = tutorial(follow(screen));
		BackendState.Member fanny = member("fanny");
		assertFalse(fanny.pending());
		assertEquals("fanny@example.org", fanny.email());
		assertFalse(fanny.facebookId().isEmpty());
		// the account the app keeps (shown in Paramètres) is the one just chosen
		assertEquals("fanny", OnAirApplication.getAccount(screen).getUser().getPseudo());
		assertEquals("fanny@example.org", OnAirApplication.getAccount(screen).getUser().getEmail());

		// later, on a phone without the stored account, "Connexion avec Facebook" opens the app at once
		prefs().edit().clear().commit();
		OnAirApplication.getInstance().setAccount(null);
		screen = welcome(R.id.acceuil_butt_connexion);
		// The member already exists, so Connexion avec Facebook skips the registration dialog.
		click(screen.findViewById(R.id.conn_butt_facebook));
		screen = follow(screen);
		assertTrue(screen instanceof NavigationActivity);
		assertEquals(fanny.id(), OnAirApplication.getAccount(screen).getUser().getIdMember());
	}

	// a Facebook member: the next start logs in again with the Facebook token
	@Test
	public void facebookMemberStaysLoggedInAtTheNextStart() {
		Activity screen = welcome(R.id.acceuil_butt_connexion);
		click(screen.findViewById(R.id.conn_butt_facebook));
		// Only the email is supplied; the proposed pseudo is kept as it is.
		field(dialog(), R.id.connection_email).setText("gus@example.org");
		click(dialog().getButton(BUTTON_POSITIVE));
		tutorial(follow(screen));

		// The preferences are kept here, so launch can log in again from the stored Facebook
		// token.
		OnAirApplication.getInstance().setAccount(null);
		screen = launch();
		assertTrue("restart gave " + screen, screen instanceof NavigationActivity);
		assertEquals("gus@example.org", OnAirApplication.getAccount(screen).getUser().getEmail());
		// a Facebook member has no onAir password to change
		openDrawer((NavigationActivity) screen, "Paramètres");
		click(currentFragment((NavigationActivity) screen).getView().findViewById(R.id.detail_account_edit));
		View form = currentFragment((NavigationActivity) screen).getView();
		// The password part of the edit form is hidden for this member.
		assertEquals(View.GONE, form.findViewById(R.id.account_edit_hide_pass).getVisibility());
	}

	/** Another member registers the pseudo the Twitter stand-in account proposes (as the backend derives it). */
	static void takePseudo(String pseudo) throws Exception {
		// Posts straight to the backend's signin endpoint, the same one the app's form uses.
		HttpURLConnection http = (HttpURLConnection) new URL(backend.rootUrl() + "PROD/API/index.php/member/signin").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			// The password goes as the md5 of its text, the form the backend stores (compare
			// hugo.passwordMd5() below).
			out.write(("{\"pseudo\":\"" + pseudo + "\",\"email\":\"other@example.org\",\"password\":\"" + Utils.md5("other")
					+ "\"}").getBytes(StandardCharsets.UTF_8));
		}
		// Requiring 200 makes sure the pseudo is taken before the app tries it; closing the input
		// stream ends the exchange.
		assertEquals(200, http.getResponseCode());
		http.getInputStream().close();
	}

	// state S022: the proposed pseudo is taken
	@Test
	public void signUpWithTwitterWhenThePseudoIsTaken() throws Exception {
		// The & 0x7fffffff clears the sign bit, so a negative hashCode still gives the hex of a
		// value from 0 to 2^31 - 1 with no two's-complement form.
		String proposed = "tw_" + Integer.toHexString(TwitterAuthClient.STANDIN_TOKEN.hashCode() & 0x7fffffff);
		// Must run before the Twitter tap so the backend already sees the proposed pseudo as
		// taken.
		takePseudo(proposed);
		Activity screen = welcome(R.id.acceuil_butt_inscription);
		click(screen.findViewById(R.id.conn_butt_twitter));
		List<String> texts = latestDialogTexts();
		assertTrue(texts.toString(), texts.get(0).startsWith("Un compte onAir existe déjà avec le pseudo " + proposed + "."));
		assertTrue(texts.contains("Créer un compte"));
		// Créer un compte opens the registration dialog, prefilled with the taken pseudo.
		click(dialog().getButton(BUTTON_POSITIVE));

		AlertDialog register = dialog();
		assertEquals(proposed, field(register, R.id.connection_pseudo).getText().toString());
		field(register, R.id.connection_email).setText("sam@example.org");
		click(register.getButton(BUTTON_POSITIVE));
		// The server's refusal is shown inside the dialog, which stays open so the pseudo can be
		// changed.
		assertTrue(visibleTexts(register.getWindow().getDecorView()).contains("Ce pseudo est déjà utilisé."));
		assertTrue(register.isShowing());

		field(register, R.id.connection_pseudo).setText("samuel");
		click(register.getButton(BUTTON_POSITIVE));
		screen = tutorial(follow(screen));
		BackendState.Member samuel = member("samuel");
		assertFalse(samuel.pending());
		assertFalse(samuel.twitterId().isEmpty());
		// The Twitter token kept in the account is the one the auth client returned.
		assertEquals(TwitterAuthClient.STANDIN_TOKEN, OnAirApplication.getAccount(screen).getTwitter_token());
		assertEquals("samuel", OnAirApplication.getAccount(screen).getUser().getPseudo());
	}

	@Test
	public void forgottenPasswordSendsAMail() {
		Activity screen = welcome(R.id.acceuil_butt_connexion);
		((EditText) screen.findViewById(R.id.conn_edit_mail)).setText("lea@example.org");
		// The forgotten-password dialog takes its address from the email field already typed.
		click(screen.findViewById(R.id.conn_butt_forget));
		AlertDialog dialog = dialog();
		assertEquals("lea@example.org", field(dialog, R.id.forget_edit).getText().toString());
		click(dialog.getButton(BUTTON_POSITIVE));
		assertEquals(screen.getString(R.string.conn_forget_explain), latestToast());
		// The mail went to the backend's outbox, the only trace of sending.
		assertEquals("lea@example.org", backend.state().outbox().get(0).to());

		// A second request for an unknown address gives a toast and must leave the outbox at one
		// mail.
		click(screen.findViewById(R.id.conn_butt_forget));
		field(dialog(), R.id.forget_edit).setText("nobody@example.org");
		click(dialog().getButton(BUTTON_POSITIVE));
		assertEquals("Aucun compte ne correspond à cet e-mail.", latestToast());
		assertEquals(1, backend.state().outbox().size());
	}

	@Test
	public void helpFromTheLoginScreenOpensTheBrowser() {
		Activity screen = welcome(R.id.acceuil_butt_connexion);
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(screen).clickMenuItem(R.id.action_help));
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://android.help.example/#mon-compte", browser.getDataString());
	}

	/** The tutorial a new member lands on, over NavigationActivity, at its first page. */
	static TutoActivity tutorial(Activity screen) {
		// The tutorial is started over NavigationActivity, which carries the first-connection
		// extra checked next.
		assertTrue("landed on " + screen, screen instanceof TutoActivity);
		assertTrue(OnAirApplication.getInstance().getNavigationActivity().getIntent().hasExtra(NavigationActivity.EXTRA_FIRST_CONNECT));
		// On the first page the previous button is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.didacticiel_previous).getVisibility());
		return (TutoActivity) screen;
	}

	// the new member lands on the tutorial; "go" closes it on the app
	@Test
	public void createAnOnAirAccountThenTheTutorial() {
		Activity form = signUpForm();
		TutoActivity tuto = tutorial(signUp(form, "hugo", "hugo@example.org", "secret", "secret", true));
		BackendState.Member hugo = member("hugo");
		assertEquals("hugo@example.org", hugo.email());
		// The backend stores the md5 of the chosen password, never the text.
		assertEquals(Utils.md5("secret"), hugo.passwordMd5());
		assertEquals(hugo.id(), backend.state().memberByToken(OnAirApplication.getAccount(tuto).getToken()).id());
		assertTrue(prefs().getBoolean("account_OK", false));

		View previous = tuto.findViewById(R.id.didacticiel_previous);
		View next = tuto.findViewById(R.id.didacticiel_next);
		View go = tuto.findViewById(R.id.didacticiel_go);
		// From page 1, four clicks (pages 2, 3, 4, 5) reach the last page, where next is hidden
		// and previous shown.
		for (int page = 2; page <= 5; page++) {
			click(next);
		}
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, previous.getVisibility());
		// Going back one page shows next again and hides go; one more next brings go back.
		click(previous);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals(View.GONE, go.getVisibility());
		click(next);
		click(go);
		// Go finishes only the tutorial; the app beneath stays open.
		assertTrue(tuto.isFinishing());
		assertFalse(OnAirApplication.getInstance().getNavigationActivity().isFinishing());
	}

	@Test
	public void signUpFormChecksEachRule() {
		Activity form = signUpForm();
		// Each call breaks one rule (empty email, three-letter password, differing confirmation,
		// unchecked terms) and expects that rule's message in a dialog.
		signUp(form, "hugo", "", "secret", "secret", true);
		assertEquals("Tous les champs obligatoires ne sont pas remplis", shadowOf(dialog()).getMessage().toString());
		signUp(form, "hugo", "hugo@example.org", "abc", "abc", true);
		assertEquals("Votre mot de passe doit contenir au moins 4 caractères", shadowOf(dialog()).getMessage().toString());
		signUp(form, "hugo", "hugo@example.org", "secret", "secreT", true);
		assertEquals("Les deux mots de passe saisis sont différents.", shadowOf(dialog()).getMessage().toString());
		signUp(form, "hugo", "hugo@example.org", "secret", "secret", false);
		assertEquals("Vous devez valider les conditions d'utilisation", shadowOf(dialog()).getMessage().toString());
		// None of the refused attempts reached the backend.
		assertNull(member("hugo"));

		// the server refuses a pseudo in use; the form stays
		assertEquals(form, signUp(form, "martin", "hugo@example.org", "secret", "secret", true));
		// The local checks pass here, so the refusal comes from the server as a toast.
		assertEquals("Ce pseudo est déjà utilisé.", latestToast());

		// The terms text opens its page through a started intent.
		click(form.findViewById(R.id.inscri_text_rules));
		assertEquals("http://terms.example/", nextStarted().getDataString());
	}

	// the welcome screen and its two modes; Back returns to it
	@Test
	public void welcomeScreenLeadsToLoginOrSignUpAndBack() {
		Activity screen = welcome(R.id.acceuil_butt_connexion);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.conn_edit_mail).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.inscri_butt_conn_onair).getVisibility());
		// Back from login mode returns to the first welcome screen.
		screen.onBackPressed();
		screen = follow(screen);
		assertTrue(screen instanceof AcceuilActivity);

		click(screen.findViewById(R.id.acceuil_butt_inscription));
		screen = follow(screen);
		List<String> texts = visibleTexts(screen);
		assertTrue(texts.toString(), texts.contains("Inscription avec Twitter") && texts.contains("Inscription avec un compte onAir"));
		// In sign-up mode the login fields and the forgotten-password button are hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.conn_edit_mail).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.conn_butt_forget).getVisibility());

		// Back from the sign-up form gives the login screen
		click(screen.findViewById(R.id.inscri_butt_conn_onair));
		screen = follow(screen);
		screen.onBackPressed();
		screen = follow(screen);
		// Back from the onAir sign-up form lands on the login screen, not on sign-up mode.
		assertTrue(screen instanceof Acceuil2Activity);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.conn_butt_valid).getVisibility());
	}

	static void searchStars(NavigationActivity nav, String query) {
		// The search item must be expanded before the query is submitted; true in setQuery submits
		// it.
		SearchView search = (SearchView) MenuItemCompat.getActionView(nav.getSearchItem());
		MenuItemCompat.expandActionView(nav.getSearchItem());
		search.setQuery(query, true);
		idle();
	}

	@Test
	public void switchTheBaseFromTheStarSearch() {
		NavigationActivity nav = login("martin", "martin");
		openDrawer(nav, "Personnalités");
		// A query starting with base: is taken as a command to change the server base.
		searchStars(nav, "base:dev");
		assertTrue(ShadowToast.showedToast("La base DEV n'est pas répertoriée."));
		assertFalse(nav.isFinishing());
		// Empties the queue of started intents so the next nextStarted returns the login screen
		// launched by the switch.
		while (nextStarted() != null) {
		}

		searchStars(nav, "base:test");
		assertTrue(ShadowToast.showedToast("Bascule sur la base TEST."));
		// A known base finishes the app, stores the base and drops the login flag.
		assertTrue(nav.isFinishing());
		assertEquals("TEST", prefs().getString("envbase", null));
		assertFalse(prefs().getBoolean("account_OK", false));
		Intent login = nextStarted();
		assertEquals(Acceuil2Activity.class.getName(), login.getComponent().getClassName());
		// CLEAR_TASK makes the login screen replace everything already open.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// the next start asks for a login again, on the TEST base
		Activity screen = launch();
		assertTrue(screen instanceof AcceuilActivity);
		// The server root now follows the stored base.
		assertTrue(WebServiceManager.serverRoot().endsWith("/TEST/API/"));
	}

	@Test
	public void theStoredAccountLogsInAgainAtTheNextStart() {
		NavigationActivity nav = login("martin", "martin");
		String firstToken = OnAirApplication.getAccount(nav).getToken();

		OnAirApplication.getInstance().setAccount(null);
		Activity screen = launch();
		assertTrue(screen instanceof NavigationActivity);
		String token = OnAirApplication.getAccount(screen).getToken();
		// A relaunch logs in again and gets a new token rather than reusing the old one.
		assertNotEquals(firstToken, token);
		assertEquals(member("martin").id(), backend.state().memberByToken(token).id());
		assertEquals("martin", OnAirApplication.getAccount(screen).getUser().getPseudo());

		// usage is tracked only for the actions the server lists (5 = Paramètres, not 51 = my friends)
		openDrawer((NavigationActivity) screen, "Paramètres");
		// The friends row is tapped after Paramètres, so the trackings hold both attempts; only
		// action 5 is recorded.
		click(currentFragment((NavigationActivity) screen).getView().findViewById(R.id.detail_account_friends));
		int martin = member("martin").id();
		List<BackendState.Tracking> tracked = backend.state().trackings();
		assertTrue(tracked.toString(), tracked.stream().anyMatch(t -> t.action() == 5 && t.member() == martin));
		assertFalse(tracked.stream().anyMatch(t -> t.action() == 51));
	}
}
