/*
 * Binds each MissingProgram to a row showing its name, next broadcast date, alerted guests and
 * logo. Each row sits in a SwipeLayout that reveals a control opening a dialog with the alerted
 * attendees' names. A plain tap on the row instead clears the fragment back stack and shows an
 * AlertStarListFragment for that program. The isSwipeOpening flag is shared by every row and
 * suppresses that tap while a swipe is under way. setNavigationActivity must be called before any
 * row or member link is tapped, because both navigate through that activity.
 */
package com.dramelio.ihm.alertesmanquantes;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dramelio.OnAirApplication;
import com.dramelio.entities.Actu;
import com.dramelio.entities.Member;
import com.dramelio.entities.MissingProgram;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.postalert.AlertStarListFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.webservice.entities.WebServiceStars;

public class AlerteManquantAdapter extends ListAdapter<MissingProgram> {

	/**
	 * Both typefaces are loaded once, from the asset paths held in string resources, and are
	 * applied only by the clickable spans that getSpannableText builds.
	 */
	Typeface	defaultTypeFace;
	Typeface	boldTypeFace;
	/**
	 * Set on every swipe update and cleared 500 ms after the finger is lifted, so a tap that
	 * arrives as part of a drag does not navigate.
	 */
	private boolean isSwipeOpening = false;
	int				orange;

	/**
	 * Null until setNavigationActivity is called.
	 */
	private NavigationActivity navigationActivity;

	public AlerteManquantAdapter(Context context) {
		super(context, R.layout.alerte_manquante_cell);
		orange = context.getResources().getColor(R.color.onair_orange);
		defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
		boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Recycled cells keep their old listeners, but every listener is set again below so that
		// it captures this position's program.
		if (convertView == null)
			vi = inflater.inflate(idlayout, null);

		TextView program = (TextView) vi.findViewById(R.id.program);
		TextView hour = (TextView) vi.findViewById(R.id.date);
		TextView stars = (TextView) vi.findViewById(R.id.guests);
		TextView see_attendees = (TextView) vi.findViewById(R.id.see_attendees);
		final DownloadImageView thumb_media = (DownloadImageView) vi.findViewById(R.id.list_image);

		final SwipeLayout swipeLayout = (SwipeLayout) vi.findViewById(R.id.swipe_layout);

		final MissingProgram missingProgram = data.get(position);

		program.setText(missingProgram.getName_program());

		hour.setText(missingProgram.getDate_next_program());

		// An empty attendee string hides the line with INVISIBLE rather than GONE, so the row
		// keeps its height.
		if (!missingProgram.getStringAttendees().equals("")) {
			stars.setText("Invités alertés : " + missingProgram.getStringAttendees());
			// Recycled cells may have been hidden before
			stars.setVisibility(View.VISIBLE);
		} else
			stars.setVisibility(View.INVISIBLE);
		BaseImageLoader.getInstance(context).DisplayImage(missingProgram.getLogo_program(), thumb_media, false);

		see_attendees.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the swipe so the row is back at rest behind the dialog.
				swipeLayout.close(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				// Used as raw pixels, not density-independent units.
				final int padding = 20;
				// With two alerted attendees the dialog holds a ListView of the two names from
				// getAttendeesName. With none, it holds a centred message instead.
				if (missingProgram.getAttendees_already_alerted().size() != 0) {
					ListView listView = new ListView(context);
					listView.setPadding(padding, padding, padding, padding);
					listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

					ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, missingProgram.getAttendeesName());
					listView.setAdapter(arrayAdapter);
					builder.setView(listView);
				} else {
					TextView textView = new TextView(context);
					textView.setPadding(padding, padding, padding, padding);
					textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					textView.setGravity(Gravity.CENTER_HORIZONTAL);
					textView.setText("Aucune alerte postée");
					builder.setView(textView);
				}

				builder.setTitle("Invités de " + missingProgram.getName_program() + " " + missingProgram.getDate_next_program());
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores the tap while a swipe is in progress or has just ended.
				if (!isSwipeOpening) {
					AlertStarListFragment fragment = new AlertStarListFragment();
					fragment.setWebServiceCall(WebServiceStars.getStarsForUser(OnAirApplication.getAccount(context).getUser().getIdMember(), OnAirApplication.getAccount(context)
							.getUser().getIdMember()));
					fragment.setMissingProgram(missingProgram);

					FragmentManager fragmentManager = navigationActivity.getSupportFragmentManager();

					// Popping the whole back stack inclusively makes the star list a root screen,
					// so Back does not return to this list.
					fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
					navigationActivity.setFragmentEnCours(fragment);
				}
			}
		});
		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onStartOpen(SwipeLayout layout) {

			}

			@Override
			public void onOpen(SwipeLayout layout) {

			}

			@Override
			public void onStartClose(SwipeLayout layout) {

			}

			@Override
			public void onClose(SwipeLayout layout) {

			}

			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				// Fires continuously while the row is dragged.
				isSwipeOpening = true;
			}

			@Override
			public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				// The flag is cleared on a separate thread after a 500 ms delay, so click events
				// delivered just after release still see it set.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						isSwipeOpening = false;
					}
				}).start();
			}
		});
		return vi;
	}

	/**
	 * A span that draws without an underline, in an optional colour and typeface. A colour of 0
	 * counts as unset and keeps the colour chosen by super.updateDrawState.
	 */
	public class ClickableSpanCustom extends ClickableSpan {
		private Typeface	typeface;
		private int				color	= 0;

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			if (color != 0)
				ds.setColor(color);
			ds.setTypeface(typeface);
		}

		public void setColor(int pColor) {
			color = pColor;
		}

		public void setTypeface(Typeface pTypeface) {
			typeface = pTypeface;
		}

	}

	/**
	 * Fills format with the alert's pseudo, a star or program name and the user's level label. A
	 * leading pseudo opens that member's detail screen, and the rest of the text forwards taps to
	 * cell_view.
	 */
	private SpannableString getSpannableText(TextView p_textView, final View cell_view, String format, final Actu p_actu) {
		final String m_niveau = p_actu.getAlert().getUser().getLevel() == null ? "" : p_actu.getAlert().getUser().getLevel().getLibelle();
		String name = "";
		// Ids are compared with the literal text "null". When both ids are present, the program
		// name replaces the star name.
		if (!p_actu.getAlert().getStar().getIdStar().equals("null") && p_actu.getAlert().getStar().getFullname() != null)
			name = p_actu.getAlert().getStar().getFullname();
		if (!p_actu.getAlert().getProgram().getIdProgram().equals("null"))
			name = p_actu.getAlert().getProgram().getName();
		SpannableString ss = new SpannableString(String.format(format, p_actu.getAlert().getUser().getPseudo(), name, m_niveau));

		ClickableSpanCustom clickableSpanPseudo = new ClickableSpanCustom() {

			@Override
			public void onClick(View widget) {
				openMemberFragment(p_actu.getAlert().getUser());
			}
		};
		clickableSpanPseudo.setColor(orange);
		clickableSpanPseudo.setTypeface(boldTypeFace);

		ClickableSpanCustom clickableSpanOther = new ClickableSpanCustom() {

			@Override
			public void onClick(View widget) {
				cell_view.performClick();
			}
		};
		clickableSpanOther.setColor(p_textView.getCurrentTextColor());
		clickableSpanOther.setTypeface(defaultTypeFace);

		int otherBeginClick = 0;

		// For example, with pseudo "Léa" and format "%s a alerté %s", characters 0 to 3 become the
		// member link and 3 to the end forward taps to the cell. If the text does not start with
		// the pseudo, the whole string forwards to the cell.
		if (ss.toString().startsWith(p_actu.getAlert().getUser().getPseudo())) {
			otherBeginClick = p_actu.getAlert().getUser().getPseudo().length();
			ss.setSpan(clickableSpanPseudo, 0, otherBeginClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(clickableSpanOther, otherBeginClick, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// ClickableSpan only receives taps under LinkMovementMethod. Setting it makes the TextView
		// clickable, so clickability is switched off again afterwards.
		p_textView.setMovementMethod(LinkMovementMethod.getInstance());
		p_textView.setClickable(false);
		return ss;
	}

	private void openMemberFragment(Member m_user) {
		MemberDetailFragment memberFragment = new MemberDetailFragment();
		memberFragment.setMember(m_user);
		// Goes through navigationActivity, so it also needs setNavigationActivity first.
		this.navigationActivity.startStackedFragment(memberFragment);
	}

	public void setNavigationActivity(NavigationActivity navigationActivity) {
		this.navigationActivity = navigationActivity;
	}
}
