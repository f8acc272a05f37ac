package com.dramelio.ihm.stars;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.entities.Member;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertTrue;

/** The user's steps the star and programme job tests share (toolbar, lists, dialogs). */
public abstract class StarsTestSteps extends AppHarness {

	/** Types a query in the toolbar search and submits it. */
	public static Fragment search(NavigationActivity nav, String query) {
		MenuItem item = nav.getSearchItem();
		assertTrue("no search in the toolbar", item.isVisible());
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
		idle();
		return currentFragment(nav);
	}

	public static MenuItem toolbarItem(NavigationActivity nav, int id) {
		idle();
		return ((Toolbar) nav.findViewById(R.id.my_toolbar)).getMenu().findItem(id);
	}

	/** Picks a toolbar menu entry (sort choices, add). */
	public static void menu(NavigationActivity nav, int id) {
		MenuItem item = toolbarItem(nav, id);
		assertTrue("menu entry not offered: " + item.getTitle(), item.isEnabled());
		nav.onOptionsItemSelected(item);
		idle();
	}

	/** Taps a row of a list (performItemClick, as a tap does). */
	public static void tapRow(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Waits until the list holds n entries (its loading footer aside), then gives their names. */
	public static List<String> rows(ListView list, int n) {
		waitFor(() -> names(list).size() == n);
		return names(list);
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Star) names.add(((Star) o).getFullname());
			if (o instanceof Program) names.add(((Program) o).getName());
			if (o instanceof Member) names.add(((Member) o).getPseudo());
			if (o instanceof com.dramelio.entities.Media) names.add(((com.dramelio.entities.Media) o).getName());
		}
		return names;
	}

	public static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for a view's text (an answer of the backend). */
	public static void waitText(View root, int id, String expected) {
		waitFor(() -> expected.equals(text(root, id)));
	}

	/** Taps a button of the dialog shown last. */
	public static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Personnalités, then a name search, then the first row: the star's profile. */
	public static StarDetailFragment openStar(NavigationActivity nav, String name) {
		openDrawer(nav, "Personnalités");
		ListView list = list(search(nav, name), R.id.stars_list);
		rows(list, 1);
		tapRow(list, 0);
		return (StarDetailFragment) currentFragment(nav);
	}

	/** The stars a member follows in the backend, by id. */
	public static List<Integer> followed(int member) {
		return backend.state().starFollows().stream().filter(f -> f.memberId() == member).map(f -> f.starId()).collect(Collectors.toList());
	}

	/** Lays a list out on a tall screen, so every row and footer is drawn, and gives its texts. */
	public static List<String> shown(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return visibleTexts(list);
	}
}
