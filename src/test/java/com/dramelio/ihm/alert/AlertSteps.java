package com.dramelio.ihm.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dramelio.AppHarness;
import com.dramelio.dramelio.R;
import com.dramelio.ihm.navigation.NavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import replacement.backend.BackendState;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the alert and post-alert job tests: reaching an alert, tapping in lists and dialogs. */
public abstract class AlertSteps extends AppHarness {

	/** Taps the A l'antenne row naming the star. */
	protected static Fragment openFromAntenne(NavigationActivity nav, String star) {
		ExpandableListView list = find(currentFragment(nav).getView(), ExpandableListView.class);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				TextView name = adapter.getChildView(g, c, false, null, list).findViewById(R.id.program_description);
				if (name != null && name.getText().toString().contains(star)) {
					click(name);
					return currentFragment(nav);
				}
			}
		throw new AssertionError("no A l'antenne row " + star);
	}

	/** Alerter → the star in my list → AlertPlace → the star's last alert. */
	protected static Fragment openLastAlertOf(NavigationActivity nav, String star) {
		openDrawer(nav, "Alerter");
		tapRow(nav, star);
		click(nav.findViewById(R.id.post_alert_last));
		return currentFragment(nav);
	}

	/** Taps the first row of the screen's list showing the text (its clickable view, else the list's item click). */
	protected static void tapRow(NavigationActivity nav, String text) {
		AdapterView<?> list = find(currentFragment(nav).getView(), AdapterView.class);
		List<String> rows = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 5000;
		do {
			idle();
			Adapter adapter = list.getAdapter();
			rows.clear();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, (ViewGroup) list);
				rows.add(String.join("|", visibleTexts(row)));
				if (rows.get(i).contains(text)) {
					View target = row;
					for (View v : all(row)) if (!target.hasOnClickListeners() && v.hasOnClickListeners()) target = v;
					if (!target.performClick()) list.performItemClick(row, i, adapter.getItemId(i));
					idle();
					return;
				}
			}
		} while (System.currentTimeMillis() < deadline);
		throw new AssertionError("no row " + text + " in " + rows);
	}

	/** Taps the linked words (a ClickableSpan) of the dialog on screen. */
	protected static void tapLink(String words) {
		for (View v : all(shownDialog().getWindow().getDecorView()))
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
				int at = ((TextView) v).getText().toString().indexOf(words);
				((Spanned) ((TextView) v).getText()).getSpans(at, at + words.length(), ClickableSpan.class)[0].onClick(v);
				idle();
				return;
			}
		throw new AssertionError("no " + words + " in " + dialogTexts());
	}

	/** The dialog on screen shown last, progress dialogs left out. */
	protected static Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) return shown.get(i);
		throw new AssertionError("no dialog on screen");
	}

	/** The texts of the dialogs (progress dialogs left out) shown after the first n. */
	protected static List<List<String>> dialogsAfter(int n) {
		List<List<String>> texts = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs().subList(n, ShadowDialog.getShownDialogs().size()))
			if (!(d instanceof ProgressDialog)) texts.add(visibleTexts(d.getWindow().getDecorView()));
		return texts;
	}

	/** How many dialogs were shown so far. */
	protected static int dialogCount() {
		return ShadowDialog.getShownDialogs().size();
	}

	protected static List<String> dialogTexts() {
		return visibleTexts(shownDialog().getWindow().getDecorView());
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog on screen. */
	protected static void press(int which) {
		click(((AlertDialog) shownDialog()).getButton(which));
	}

	/** Taps a view of the screen shown. */
	protected static void tap(NavigationActivity nav, int id) {
		holdingBackend(() -> currentFragment(nav).getView().findViewById(id).performClick());
	}

	/** The text of a view of the screen shown. */
	protected static String text(NavigationActivity nav, int id) {
		return ((TextView) currentFragment(nav).getView().findViewById(id)).getText().toString();
	}

	/** The address the in-app viewer shown has loaded. */
	protected static String viewerUrl(NavigationActivity nav) {
		assertTrue(currentFragment(nav) instanceof ViewerFragment);
		return shadowOf((WebView) nav.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	protected static String texts(Fragment f) {
		return String.join("|", visibleTexts(f.getView()));
	}

	/** The texts of the screen shown, joined by "|". */
	protected static String screen(NavigationActivity nav) {
		return texts(currentFragment(nav));
	}

	/** What a rotation does: the state is saved, the activity destroyed, a new one made from the state. */
	protected static NavigationActivity rotate(NavigationActivity nav) {
		Bundle state = new Bundle();
		InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(nav, state);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(nav);
		NavigationActivity again = Robolectric.buildActivity(NavigationActivity.class, nav.getIntent()).setup(state).get();
		idle();
		return again;
	}

	protected static void back(NavigationActivity nav) {
		nav.onBackPressed();
		idle();
	}

	protected static long millis(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	protected static BackendState.Alert lastPosted() {
		List<BackendState.Alert> all = backend.state().alerts();
		return all.get(all.size() - 1);
	}

	protected static <T> T find(View root, Class<T> type) {
		for (View v : all(root)) if (type.isInstance(v)) return type.cast(v);
		return null;
	}

	private static List<View> all(View root) {
		List<View> views = new ArrayList<>();
		views.add(root);
		for (int i = 0; i < views.size(); i++)
			if (views.get(i) instanceof ViewGroup)
				for (int c = 0; c < ((ViewGroup) views.get(i)).getChildCount(); c++) views.add(((ViewGroup) views.get(i)).getChildAt(c));
		return views;
	}
}
