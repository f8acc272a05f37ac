package com.dramelio;

import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Steps shared by the feed and push tests: what the drawer, the toolbar and a list show. */
public final class FeedSteps {

	private FeedSteps() {
	}

	/** Drawer titles, each with the counter badge it shows ("" when none). */
	public static Map<String, String> drawer(NavigationActivity nav) {
		ListView list = (ListView) nav.findViewById(R.id.list_menu);
		Map<String, String> rows = new LinkedHashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View counter = row.findViewById(R.id.textcounter);
			List<String> texts = AppHarness.visibleTexts(row);
			rows.put(texts.get(0), counter.getVisibility() == View.VISIBLE ? texts.get(1) : "");
		}
		return rows;
	}

	/** Titles of the toolbar actions shown now. */
	public static List<String> menu(NavigationActivity nav) {
		AppHarness.idle();
		Menu menu = ((Toolbar) nav.findViewById(R.id.my_toolbar)).getMenu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	/** Taps a toolbar action. */
	public static void tapMenu(NavigationActivity nav, int id) {
		((Toolbar) nav.findViewById(R.id.my_toolbar)).getMenu().performIdentifierAction(id, 0);
		AppHarness.idle();
	}

	/** The texts of each row of a list, as its adapter draws them. */
	public static List<List<String>> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && adapter.getItemViewType(i) >= 0)
				rows.add(AppHarness.visibleTexts(row));
		}
		return rows;
	}

	/** The row of a list (header and footer views excluded) that shows the text. */
	public static View row(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row != null && adapter.getItemViewType(i) >= 0
					&& String.join(" ", AppHarness.visibleTexts(row)).contains(text))
				return row;
		}
		throw new AssertionError("no row showing " + text + " in " + rows(list));
	}

	/** Sends one request to the backend as another member's phone would (input made for a test). */
	public static String post(String path, String json) {
		try {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppHarness.backend.rootUrl() + "PROD/API/index.php/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes("UTF-8"));
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A table the replacement backend holds ("alerts", "programs"...), for a test to prepare its input. */
	@SuppressWarnings("unchecked")
	public static <T> java.util.Map<Integer, T> held(String table) {
		try {
			java.lang.reflect.Field f = replacement.backend.BackendState.class.getDeclaredField(table);
			f.setAccessible(true);
			return (java.util.Map<Integer, T>) f.get(AppHarness.backend.state());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Leaves the account the way the app's Account.disconnect does, then logs in as another member. */
	public static NavigationActivity loginAgain(String pseudo, String password) {
		OnAirApplication.getAccount(RuntimeEnvironment.getApplication())
				.disconnect(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit());
		OnAirApplication.getInstance().setAccount(null);
		return AppHarness.login(pseudo, password);
	}
}
