package com.dramelio;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dramelio.dramelio.R;
import com.dramelio.ihm.SpinnerMultiSelection;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import static com.dramelio.AppHarness.idle;
import static com.dramelio.AppHarness.visibleTexts;

/** Steps shared by the members, social-link and suggestion tests. */
public final class SocialSteps {

	private SocialSteps() {}

	/** Data index of the first row whose texts contain the given text. */
	public static int pos(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (visibleTexts(list.getAdapter().getView(i, null, list)).toString().contains(text)) return i;
		throw new AssertionError("no row " + text + " in\n" + rows(list));
	}

	/** The row view the list's adapter builds for that row (for rows that handle their own taps). */
	public static View row(ListView list, String text) {
		return list.getAdapter().getView(pos(list, text), null, list);
	}

	/** Taps a row through the list's item listener (header rows counted). */
	public static void tapRow(ListView list, String text) {
		int p = pos(list, text);
		list.performItemClick(list.getAdapter().getView(p, null, list), p + list.getHeaderViewsCount(), p);
		idle();
	}

	/** The texts of every row. */
	public static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(visibleTexts(list.getAdapter().getView(i, null, list))).append('\n');
		return b.toString();
	}

	public static ListView list(Fragment f, int id) {
		return (ListView) f.getView().findViewById(id);
	}

	/** Lays the list out tall enough for its footers to become children, and returns the footer button. */
	public static View footerButton(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		return list.findViewById(R.id.postalert_footer_button);
	}

	public static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), p);
				if (r != null) return r;
			}
		return null;
	}

	/** The form field (text, spinner or multi-select) that shows the given hint. */
	public static View field(Fragment f, String hint) {
		View v = find(f.getView(), x -> x.getVisibility() == View.VISIBLE && hint.equals(String.valueOf(
				x instanceof EditText ? ((EditText) x).getHint() : x instanceof SpinnerMultiSelection ? ((SpinnerMultiSelection) x).getHint()
						: x instanceof Spinner ? ((Spinner) x).getPrompt() : null)));
		if (v == null) throw new AssertionError("no field " + hint);
		return v;
	}

	/** Types into a form field the way a user does: focus it, type, then leave it for the next one. */
	public static void type(Fragment f, String hint, String text) {
		EditText e = (EditText) field(f, hint);
		e.requestFocus();
		e.setText(text);
		f.getView().findViewById(R.id.suggest_footer_comment).requestFocus();
	}

	/** Presses a button of the dialog shown last. */
	public static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Taps the link (clickable span) of a text. */
	public static void tapLink(TextView text) {
		Spanned s = (Spanned) text.getText();
		s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(text);
		idle();
	}

	public static Fragment back(FragmentActivity activity) {
		activity.onBackPressed();
		idle();
		return AppHarness.currentFragment(activity);
	}
}
