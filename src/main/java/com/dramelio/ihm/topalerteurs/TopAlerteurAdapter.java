/*
 * Shows each ranked member as a list row with their pseudo, a subtitle and a photo, and opens that
 * member's detail screen when the row is tapped. getView binds every row and attaches a click
 * listener that first fetches the member's full record from the web service, then pushes a
 * MemberDetailFragment onto the NavigationActivity. The subtitle depends on the type set through
 * setType, so it must be set before rows are bound. setNavigationActivity must be called before
 * any row is tapped, because both the success and the error paths use that activity.
 */
package com.dramelio.ihm.topalerteurs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Actu;
import com.dramelio.entities.Member;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMembers;

public class TopAlerteurAdapter extends ListAdapter<Member> {
	/**
	 * Colour and fonts are loaded once in the constructor, so binding a row does not read
	 * resources or create typefaces again.
	 */
	int orange;
	Typeface defaultTypeFace;
	Typeface boldTypeFace;

	/**
	 * Compared with TopAlerteursFragment.FIRST in getView; it starts at 0 until setType is called.
	 */
	private int type;
	private NavigationActivity navigationActivity;

	public TopAlerteurAdapter(Context context) {
		super(context, R.layout.top_alerteur_cell);
		orange = context.getResources().getColor(R.color.onair_orange);
		defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
		boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the old member's texts and listener, so everything below is set
		// again on each call.
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(idlayout, null);
		}

		TextView names = (TextView) vi.findViewById(R.id.member);
		TextView seeProfile = (TextView) vi.findViewById(R.id.see_profile);

		DownloadImageView thumb_member =  (DownloadImageView) vi.findViewById(R.id.list_image);

		// Declared final so the click listener can use it; each listener keeps the member of the
		// position it was bound for.
		final Member member = data.get(position);

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Get full information with request
				WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(new WebServiceDelegate() {
					@Override
					public void receive(WebServiceResult result) {
						// On failure a toast shows the error and no fragment is opened.
						if (!result.isStatusOK()) {
							Utils.ToastActivity(navigationActivity, result.getErrorMessage(navigationActivity));
							return;
						}
						// Open member detail fragment
						MemberDetailFragment fragment = new MemberDetailFragment();
						Member resultMember = new Member(result.getQuery().getJSONObject("user"));
						fragment.setMember(resultMember);
						navigationActivity.startStackedFragment(fragment);
					}
					// The progress callbacks are empty, so no loading indicator appears while the
					// request runs.
					@Override
					
					public void hideProgressDialog() {}

					@Override
					public void showProgressDialog() {}
				}, WebServiceMembers.getMember(member.getIdMember()));
				asyncTask.execute();
			}
		});

		names.setText(member.getPseudo());

		// The FIRST list shows the member's own text; the WEEK, MONTH and GENERAL lists show the
		// alert count formatted into a sentence.
		if (type != TopAlerteursFragment.FIRST) {
			seeProfile.setText(String.format("%s alertes postées",member.getNbAlertPost()));
		}
		else {
			seeProfile.setText(member.getText());
		}

        seeProfile.setTextColor(orange);

		ImageLoaderStar.getInstance(context).DisplayImage(member.getPhoto(), thumb_member, true);

		return vi;
	}
	
	@SuppressWarnings("unused")
	private SpannableString getSpannableText(TextView tv, View cellview, String text, final Actu actu) {
		// Formats text with three %s arguments in order: the alert author's pseudo, the star or
		// program name, and the level label; a missing level or name becomes an empty string.
		Member.Level level_enum = actu.getAlert().getUser().getLevel();
		String level = "";
		if(level_enum != null){
			level = level_enum.getLibelle();
		}

		String other = "";
		if (!actu.getAlert().getStar().getIdStar().equals("null") && actu.getAlert().getStar().getFullname() != null) {
			other = actu.getAlert().getStar().getFullname();
		}
		// Runs after the star check, so when both a star and a program are present the program
		// name wins.
		if (!actu.getAlert().getProgram().getIdProgram().equals("null")) {
			other = actu.getAlert().getProgram().getName();
		}

		SpannableString ss = new SpannableString(String.format(text, actu.getAlert().getUser().getPseudo(), other, level));

		ClickableSpanCustom clickableSpanPseudo = new ClickableSpanCustom() {          
			@Override
			public void onClick(View widget) {
				openMemberFragment(actu.getAlert().getUser());
			}
		};	
		
		clickableSpanPseudo.setColor(orange);
		clickableSpanPseudo.setTypeface(boldTypeFace);
		
		ClickableSpanCustom clickableSpanOther = new ClickableSpanCustom() {
			@Override
			public void onClick(View widget) {
				cellview.performClick();
			}
		};
		clickableSpanOther.setColor(tv.getCurrentTextColor());
		clickableSpanOther.setTypeface(defaultTypeFace);
		
		// If the formatted text starts with the pseudo, for example a pseudo of length 5 gives a
		// pseudo span over 0 to 5 and the other span over 5 to the end; otherwise the whole text
		// gets the other span, and a tap anywhere on it performs the row's click.
		int beginClick = 0;
		if (ss.toString().startsWith(actu.getAlert().getUser().getPseudo())) {
			beginClick = actu.getAlert().getUser().getPseudo().length();
			ss.setSpan(clickableSpanPseudo, 0, beginClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(clickableSpanOther, beginClick, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// setMovementMethod is what makes the spans receive taps; it also marks the TextView
		// clickable, so clickable is turned off after it and not before.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setClickable(false);

		return ss;
	}
	
	private void openMemberFragment(Member member) {
		// Open member detail fragment
		MemberDetailFragment fragment = new MemberDetailFragment();
		fragment.setMember(member);
		navigationActivity.startStackedFragment(fragment);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A link span with no underline and with a chosen colour and typeface.
	 */
	public class ClickableSpanCustom extends ClickableSpan{
		private int color = 0;
		private Typeface typeface;

		@Override
		public void onClick(View widget) {}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false); // set to false to remove underline
			// A colour of 0 means no colour was set, so the link colour applied by super stays.
			if(color != 0)
				ds.setColor(color);
			ds.setTypeface(typeface);
		}

		public void setColor(int color) {
			this.color = color;
		}

		public void setTypeface(Typeface typeface) {
			this.typeface = typeface;
		}
	}

	public void setNavigationActivity(NavigationActivity navigationActivity) {
		this.navigationActivity = navigationActivity;
	}
}
