/*
 * Exercises the add-friends screen: searching members by name and following one, the followers
 * view, invitations by SMS and e-mail, and matching the phone's contacts against members. The
 * nested Contacts provider answers contact queries from the static CONTACTS list.
 * findFriendsAmongContacts clears and registers that provider, then fills the list, so the list's
 * rows decide what the app reads. addFriends reaches the screen through the Paramètres drawer
 * entry, the friends row and the add action, and both tests start from it.
 */
package com.dramelio.ihm.members;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.dramelio.SocialSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest extends AppHarness {

	/** The phone's address book: rows of id, name, e-mail, phone. */
	static final List<String[]> CONTACTS = new ArrayList<>();

	/**
	 * Registered under the contacts authority by findFriendsAmongContacts. Only query returns
	 * data; the other operations return null or 0.
	 */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The URI prefix chooses the table: e-mail data, phone data, or otherwise the contacts
			// list itself.
			boolean email = uri.toString().startsWith(Email.CONTENT_URI.toString()), phone = uri.toString().startsWith(Phone.CONTENT_URI.toString());
			// The columns follow the table: a single data column for e-mail or phone, and id plus
			// display name for contacts.
			MatrixCursor c = new MatrixCursor(email ? new String[] {Email.DATA} : phone ? new String[] {Phone.DATA}
					: new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
			// For contacts, every row is returned. For e-mail or phone, only rows whose id equals
			// args[0] and whose value is non-null are returned; for example, with id "2" the
			// e-mail query gives no row and the phone query gives its number.
			for (String[] r : CONTACTS)
				if (!email && !phone) c.addRow(new Object[] {r[0], r[1]});
				else if (r[0].equals(args[0]) && r[email ? 2 : 3] != null) c.addRow(new Object[] {r[email ? 2 : 3]});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Paramètres → Mes amis → "+" */
	static Fragment addFriends(NavigationActivity nav) {
		click(openDrawer(nav, "Paramètres").getView().findViewById(R.id.detail_account_friends));
		// The add action is a toolbar menu item, so it is clicked through the Robolectric shadow
		// rather than through a view.
		shadowOf(nav).clickMenuItem(R.id.action_add);
		idle();
		Fragment add = currentFragment(nav);
		assertTrue(add instanceof AddFriendsFragment);
		return add;
	}

	// search a member by name, follow him, see him among my friends; followers; invite by SMS and e-mail
	@Test
	public void findFriendsAndInvite() {
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment add = addFriends(nav);
		// Clicking position 0, whose view holds the followers button, must leave the same fragment
		// on top.
		list(add, R.id.members_add_list).performItemClick((View) add.getView().findViewById(R.id.members_add_followers).getParent(), 0, 0); // the header row opens nothing
		idle();
		assertTrue(currentFragment(nav) == add);
		SearchView search = (SearchView) MenuItemCompat.getActionView(nav.getSearchItem());
		search.setIconified(false);
		// The true argument submits the query, and exactly one result is expected for "lea".
		search.setQuery("lea", true);
		ListView found = list(add, R.id.members_add_list);
		waitFor(() -> found.getAdapter().getCount() == 1);
		tapRow(found, "lea_pro (Léa F.)");
		click(currentFragment(nav).getView().findViewById(R.id.member_button_follow));
		// After the follow tap, the backend records member 1 following member 3.
		assertTrue(backend.state().followsMember(1, 3));
		add = back(nav);
		TextView name = (TextView) row(list(add, R.id.members_add_list), "lea_pro (Léa F.)").findViewById(R.id.member_fullname);
		// Back on the search results, the followed member's name is drawn in the orange colour.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.onair_orange), name.getCurrentTextColor());
		Fragment friends = back(nav);
		assertTrue(friends instanceof MyFriendsFragment);
		// The friends list now shows both followed members, one bracketed row per line.
		assertEquals("[lea_pro (Léa F.)]\n[martin (Martin D.)]\n", rows(list(friends, R.id.members_list)));

		add = addFriends(nav);
		click(add.getView().findViewById(R.id.members_add_followers));
		assertEquals("[lea_pro (Léa F.)]\n[martin (Martin D.)]\n", rows(list(add, R.id.members_add_list)));

		// choice 0 picks SMS and choice 1 picks e-mail, matching the dialog's item order under its
		// title.
		for (int choice = 0; choice < 2; choice++) {
			click(add.getView().findViewById(R.id.members_add_invite_contacts));
			assertEquals(List.of("Inviter par", "SMS", "E-mail"), latestDialogTexts());
			ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			// The item is clicked through the list, so the dialog's own item listener handles it.
			choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
			idle();
			Intent invite = nextStarted();
			assertEquals(Intent.ACTION_SENDTO, invite.getAction());
			String text = nav.getString(R.string.member_invite);
			// SMS goes to smsto: with the text in sms_body; e-mail goes to mailto: with EXTRA_TEXT
			// and a subject.
			if (choice == 0) {
				assertEquals("smsto:", invite.getDataString());
				assertEquals(text, invite.getStringExtra("sms_body"));
			} else {
				assertEquals("mailto:", invite.getDataString());
				assertEquals(text, invite.getStringExtra(Intent.EXTRA_TEXT));
				assertEquals(nav.getString(R.string.member_invite_subject), invite.getStringExtra(Intent.EXTRA_SUBJECT));
			}
		}
	}

	// contacts — permission asked (request 253) and refused, then granted with no contact, then contacts on onAir
	@Test
	public void findFriendsAmongContacts() {
		// Emptied first, so the granted pass finds no contact.
		CONTACTS.clear();
		// Routes the app's contact queries to the Contacts provider above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		NavigationActivity nav = login("sentinelle", "sentinelle");
		Fragment add = addFriends(nav);
		ListView found = list(add, R.id.members_add_list);
		String[] contacts = {Manifest.permission.READ_CONTACTS};
		// The first pass refuses and the second grants. Each pass taps the contacts button,
		// accepts the explanation dialog and answers request code 253.
		for (int grant : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
			click(add.getView().findViewById(R.id.members_add_onair_contacts));
			assertTrue(latestDialogTexts().contains("Pour découvrir qui parmi vos amis utilise onAir, vous devez autoriser l'accès à vos contacts"));
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(253, shadowOf(nav).getLastRequestedPermission().requestCode);
			// On the granting pass, the shadow grants the permission as well, so it also reads as
			// held outside the callback's result array.
			if (grant == PackageManager.PERMISSION_GRANTED)
				shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(contacts);
			nav.onRequestPermissionsResult(253, contacts, new int[] {grant});
			idle();
			// A refusal shows no toast.
			if (grant == PackageManager.PERMISSION_DENIED) assertNull(latestToast());
		}
		// With the permission granted and an empty address book, the toast reports that no contact
		// was found and the list stays empty.
		assertEquals("Aucun contact n'a été trouvé", latestToast());
		assertEquals(0, found.getAdapter().getCount());

		// One contact has only an e-mail, one has only a phone and one has both; two member rows
		// are expected from them.
		CONTACTS.add(new String[] {"1", "Léa", "lea@example.org", null});
		CONTACTS.add(new String[] {"2", "Martin", null, "06 99 88 77 66"});
		CONTACTS.add(new String[] {"3", "Paul", "paul@example.org", "0102030405"});
		click(add.getView().findViewById(R.id.members_add_onair_contacts));
		waitFor(() -> found.getAdapter().getCount() == 2);
		assertEquals("[lea_pro (Léa F.)]\n[martin (Martin D.)]\n", rows(found));
	}
}
