/*
 * Robolectric tests for linking and unlinking Twitter and Facebook accounts from Paramètres, the
 * follow suggestions each link shows, and the share boxes of the alert confirm screen. linkScreen
 * opens the link activity from a Paramètres row, confirmScreen walks Alertes manquantes to the
 * confirm fragment through the first programme and first star, and starsOf reads a member's
 * followed stars from the backend. Link screens are finished before the next one is opened, so
 * follow(nav) finds the new activity. Results are checked on screen, in the latest dialog, in the
 * app's account and in the backend's members.
 */
package com.dramelio.ihm.connection;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dramelio.AppHarness;
import com.dramelio.OnAirApplication;
import com.dramelio.dramelio.R;
import com.dramelio.entities.Account;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.PostAlertConfirmFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import static com.dramelio.SocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest extends AppHarness {

	/** Paramètres → the Facebook or Twitter row: the link screen. */
	static Activity linkScreen(NavigationActivity nav, int row) {
		// The link activity is started from the NavigationActivity, so follow(nav) reaches it.
		click(openDrawer(nav, "Paramètres").getView().findViewById(row));
		Activity screen = follow(nav);
		assertTrue(screen instanceof RattachementCompteActivity);
		return screen;
	}

	static List<Integer> starsOf(int member) {
		// Keeps the backend's order of follows, so tests can compare the exact list.
		return backend.state().starFollows().stream().filter(f -> f.memberId() == member).map(f -> f.starId()).collect(Collectors.toList());
	}

	/** Alertes manquantes → a programme → a star: the confirm screen of the alert. */
	static Fragment confirmScreen(NavigationActivity nav) {
		ListView missing = list(openDrawer(nav, "Alertes manquantes"), R.id.actus_list);
		// Row 0 of the missing-alerts list opens its programme's star list.
		click(missing.getAdapter().getView(0, null, missing));
		ListView stars = list(currentFragment(nav), R.id.stars_list);
		// The star list reacts to item clicks, not to the row's own click, so the click goes
		// through the list with position 0.
		stars.performItemClick(stars.getAdapter().getView(0, null, stars), 0, 0);
		idle();
		Fragment confirm = currentFragment(nav);
		assertTrue(confirm instanceof PostAlertConfirmFragment);
		return confirm;
	}

	// link Twitter with sharing, link Facebook (suggestions), the confirm screen's share boxes, unlink
	@Test
	public void linkAccountsAndShare() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Activity twitter = linkScreen(nav, R.id.detail_account_twitter);
		assertTrue(visibleTexts(twitter).contains("Votre compte onAir n'est pas rattaché à Twitter."));
		((CheckBox) twitter.findViewById(R.id.check_box)).setChecked(true);
		click(twitter.findViewById(R.id.action));
		assertTrue(visibleTexts(twitter).containsAll(List.of("Votre compte onAir est rattaché à Twitter en tant que standin_twitter.", "Détacher mon compte Twitter")));
		assertEquals("tw5084074d", backend.state().member(1).twitterId());
		// all the stars she follows on Twitter are already followed here
		assertTrue(latestDialogTexts().contains("Chouette, On dirait que vous êtes déjà abonné à toutes les personnalités que vous suivez sur Twitter !"));
		// Finishing the screen lets the next linkScreen reach a new activity.
		twitter.finish();

		Activity facebook = linkScreen(nav, R.id.detail_account_facebook);
		click(facebook.findViewById(R.id.action));
		assertTrue(visibleTexts(facebook).contains("Détacher mon compte Facebook"));
		assertEquals("fb3bca70c4", backend.state().member(1).facebookId());
		// the link counts at once for the Personnalités grid's Facebook cell
		assertEquals("standin-facebook-user", OnAirApplication.getAccount(nav).getUser().getFacebook_id());
		List<String> popup = latestDialogTexts();
		assertTrue(popup.toString(), popup.containsAll(List.of("Louise Arnaud", "Père Mathieu", "Lola Star", "Paul Girard")));
		// OK closes the suggestions without following any star.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.star_detail_popup_buttonok));
		facebook.finish();
		Account account = OnAirApplication.getAccount(nav);
		// Only Twitter had its share box checked while linking.
		assertTrue(account.isPostTwitter());
		assertFalse(account.isPostFacebook());

		Fragment confirm = confirmScreen(nav);
		// The confirm screen's boxes start from the account's share settings.
		assertTrue(((CheckBox) confirm.getView().findViewById(R.id.postalert_twitter_share)).isChecked());
		assertFalse(((CheckBox) confirm.getView().findViewById(R.id.postalert_facebook_share)).isChecked());

		twitter = linkScreen(nav, R.id.detail_account_twitter);
		click(twitter.findViewById(R.id.action));
		// Unlinking shows a confirmation and clears both the backend id and the share setting.
		assertEquals(List.of("Twitter", "Twitter détaché !", "Oui"), latestDialogTexts());
		assertTrue(visibleTexts(twitter).contains("Rattacher mon compte Twitter"));
		assertEquals("", backend.state().member(1).twitterId());
		assertFalse(account.isPostTwitter());
		// The stored account JSON is rewritten too, so the setting persists after restart.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(nav).getString("account", "").contains("\"postTwitter\":false"));
	}

	// the suggestions' "add" follows the first five (and stays open when refused: E050);
	// an account linked to another member gives the E021 / E022 dialogs
	@Test
	public void suggestionsAndAccountsOfAnotherMember() {
		NavigationActivity nav = login("martin", "martin");
		Activity facebook = linkScreen(nav, R.id.detail_account_facebook);
		click(facebook.findViewById(R.id.action));
		Dialog popup = ShadowDialog.getLatestDialog();
		// Facebook proposes seven stars.
		assertEquals(7, ((ListView) popup.findViewById(R.id.star_detail_popup_listview)).getAdapter().getCount());
		click(popup.findViewById(R.id.star_detail_popup_buttonadd));
		assertFalse(popup.isShowing());
		// After add, the follow list reaches ten stars, in this order.
		assertEquals(List.of(1, 2, 5, 10, 11, 3, 4, 6, 7, 8), starsOf(2));
		facebook.finish();
		Activity twitter = linkScreen(nav, R.id.detail_account_twitter);
		click(twitter.findViewById(R.id.action));
		popup = ShadowDialog.getLatestDialog();
		assertTrue(latestDialogTexts().contains("Momo"));
		// an eleventh star is over the follow limit of a free account
		click(popup.findViewById(R.id.star_detail_popup_buttonadd));
		// The refused add leaves the popup open and the count at ten.
		assertTrue(popup.isShowing());
		assertEquals(10, starsOf(2).size());
		twitter.finish();

		// Logging out lets another member try to link the same accounts.
		click(openDrawer(nav, "Paramètres").getView().findViewById(R.id.detail_account_logout));
		nav = login("sentinelle", "sentinelle");
		facebook = linkScreen(nav, R.id.detail_account_facebook);
		assertTrue(visibleTexts(facebook).contains("Rattacher mon compte Facebook"));
		click(facebook.findViewById(R.id.action));
		assertTrue(latestDialogTexts().contains("Le compte  est déjà utilisé par un autre membre. Vous devez vous connecter avec ce compte pour rattacher votre compte Facebook. Veuillez contacter l'assistance si besoin (contact@support.example)."));
		assertTrue(visibleTexts(facebook).contains("Rattacher mon compte Facebook"));
		facebook.finish();
		twitter = linkScreen(nav, R.id.detail_account_twitter);
		click(twitter.findViewById(R.id.action));
		assertTrue(latestDialogTexts().contains("Le compte standin_twitter est déjà utilisé par un autre membre. Vous devez vous connecter avec ce compte pour rattacher votre compte Twitter. Veuillez contacter l'assistance si besoin (contact@support.example)."));
		// The refusals leave both links on member 2 and member 1's Facebook id as it was.
		assertEquals("fb3bca70c4", backend.state().member(2).facebookId());
		assertEquals("tw5084074d", backend.state().member(2).twitterId());
		assertEquals("100003", backend.state().member(1).facebookId());
	}
}
