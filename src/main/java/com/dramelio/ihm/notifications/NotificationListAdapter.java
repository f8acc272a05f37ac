/*
 * Shows a list of ActuWrapper notifications and opens the matching detail screen when one is
 * tapped. getView fills each cell with the notification text, the sender photo or a placeholder,
 * and a date. On the ME tab it also highlights unread cells and bolds entries not yet displayed.
 * Tapping a cell marks the item read on the device and on the server, then picks an action from
 * its type_action code, usually a web service fetch whose result is pushed as a fragment onto the
 * NavigationActivity. setNavigationActivity must be called before any tap, and setType chooses the
 * tab styling. getSpannableText builds clickable, styled text from an alert.
 */
package com.dramelio.ihm.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Actu;
import com.dramelio.entities.ActuWrapper;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.entities.Member;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.alert.ThankListFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Log;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;
import com.dramelio.webservice.entities.WebServiceFeedback;
import com.dramelio.webservice.entities.WebServiceMedia;
import com.dramelio.webservice.entities.WebServiceMembers;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;

/**
 * Items come from the inherited data list, and cells are inflated from the layout id passed to the
 * superclass.
 */
public class NotificationListAdapter extends ListAdapter<ActuWrapper> {
    /**
     * Stays null until setNavigationActivity is called. Every navigation branch and
     * openMemberFragment dereferences it.
     */
    private NavigationActivity navigationActivity;
    /**
     * Compared with NotificationsFragment.ME in getView. Its default of 0 equals ME, so cells get
     * the ME styling until setType says otherwise.
     */
    private int type;
    /**
     * Colour of the pseudo span built in getSpannableText.
     */
    int orange;
    Typeface defaultTypeFace, boldTypeFace;


    public NotificationListAdapter (Context context) {
        super(context, R.layout.notification_cell);
        orange = context.getResources().getColor(R.color.onair_orange);
        // Both typefaces are loaded from asset paths held in string resources. They are used only
        // by the spans in getSpannableText.
        defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
        boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));
    }

	/**
	 * One listener is shared by every cell. It relies on getView having stored the cell's
	 * ActuWrapper as the view tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final ActuWrapper actu = (ActuWrapper) v.getTag();
			final int type = actu.getType_action();

			// The item is marked read in memory and the list is redrawn at once, before the server
			// answers. On the ME tab the cell's background turns white straight away. The server
			// call that follows has no callback beyond a debug log.
			actu.setRead(1);
			notifyDataSetChanged();
			new WebServiceAsyncTask(new WebServiceDelegate() {
				
				@Override
				public void showProgressDialog() {
				}
				
				@Override
				public void hideProgressDialog() {
				}
				
				@Override
				public void receive(WebServiceResult result) {
					if(result.isStatusOK()) {
                        Log.d("Notification read", "ok");
					}
				}
			}, WebServiceFeedback.notificationRead(context, actu.getIdNotification())).execute();
            // Each case handles one type_action code. A code not listed here only marks the item
            // read and does not navigate.
            switch (type) {
            // Loads the sender's member record and opens their profile once the request succeeds.
            // A failed request opens nothing.
            case 1:
                WebServiceAsyncTask task = new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                    }

                    @Override
                    public void hideProgressDialog() {
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if(result.isStatusOK()) {
                        	MemberDetailFragment fragment = new MemberDetailFragment();
                        	// The response must hold a "user" object, which is turned into a
                        	// Member.
                        	fragment.setMember(new Member(result.getQuery().getJSONObject("user")));
            				navigationActivity.startStackedAddFragment(fragment);
                        }
                    }
                }, WebServiceMembers.getMember(actu.getId_sender()));
                task.execute();
                break;

            // No request is made here. ThankListFragment receives the thanks call for the alert
            // and is pushed at once. Case 11 does the same.
            case 2:
                ThankListFragment fragment = new ThankListFragment();
                fragment.setCall(WebServiceAlert.getThanks(actu.getId_alert()));
                navigationActivity.startStackedAddFragment(fragment);
                break;

            // Loads the full alert by id. The id is turned into a string by concatenating it with
            // "", and the current account's member id is sent along with it.
            case 7:
                WebServiceAsyncTask detailPast = new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                    }

                    @Override
                    public void hideProgressDialog() {
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if(result.isStatusOK()) {
                            AlertDetailFragment fragment = new AlertDetailFragment();
                            Alert alert_complete = new Alert(result.getQuery().getJSONObject("alert"));
                            fragment.setAlert(alert_complete);
                            navigationActivity.startStackedAddFragment(fragment);
                        }
                    }
                }, WebServiceAlert.getAlertWithId(actu.getId_alert()+"", OnAirApplication.getAccount(context).getUser().getIdMember()));
                detailPast.execute();
                break;

            // Same flow as case 1, which looks up id_sender.
            case 8:
                WebServiceAsyncTask followTask = new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                    }

                    @Override
                    public void hideProgressDialog() {
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if(result.isStatusOK()) {
                        	MemberDetailFragment fragment = new MemberDetailFragment();
                        	fragment.setMember(new Member(result.getQuery().getJSONObject("user")));
            				navigationActivity.startStackedAddFragment(fragment);
                        }
                    }
                }, WebServiceMembers.getMember(actu.getId_sender()));
                followTask.execute();
                break;

            // Like cases 1 and 8, except the member looked up is id_follow, not the sender.
            case 13:
                WebServiceAsyncTask taskDetail = new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                    }

                    @Override
                    public void hideProgressDialog() {
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if(result.isStatusOK()) {
                        	MemberDetailFragment fragment = new MemberDetailFragment();
                        	fragment.setMember(new Member(result.getQuery().getJSONObject("user")));
            				navigationActivity.startStackedAddFragment(fragment);
                        }
                    }
                }, WebServiceMembers.getMember(actu.getId_follow()));
                taskDetail.execute();
                break;

            case 11:
                ThankListFragment thank_fragment = new ThankListFragment();
                thank_fragment.setCall(WebServiceAlert.getThanks(actu.getId_alert()));
                navigationActivity.startStackedAddFragment(thank_fragment);
                break;
            // Makes two chained requests. The program is loaded first, and then its media is
            // loaded using the id_media field of that program response. ProgramDetailFragment
            // opens only if both succeed, and it receives both objects as string extras.
            case 10:
                WebServiceAsyncTask taskProgramVU = new WebServiceAsyncTask(new WebServiceDelegate() {
                    @Override
                    public void showProgressDialog() {
                    }

                    @Override
                    public void hideProgressDialog() {
                    }

                    @Override
                    public void receive(WebServiceResult result) {
                        if(result.isStatusOK()) {
                            // The Program is built from the whole query, whereas the member, alert
                            // and star branches read a nested object.
                            final Program program = new Program(result.getQuery());
                            WebServiceAsyncTask programMedia = new WebServiceAsyncTask(new WebServiceDelegate() {
								
								@Override
								public void showProgressDialog() {}
								
								@Override
								public void hideProgressDialog() {}
								
								@Override
								public void receive(WebServiceResult result) {
									 if(result.isStatusOK()) {
										 ProgramDetailFragment program_fragment = new ProgramDetailFragment();
										 Media media = new Media(result.getQuery()); 
										 Bundle bundle = new Bundle(); 
										 bundle.putString("extra_program", program.getStringForExtra()); 
										 bundle.putString("extra_media", media.getStringForExtra()); 
										 program_fragment.setArguments(bundle); 
										 navigationActivity.startStackedAddFragment(program_fragment); 
									 }
								}
							}, WebServiceMedia.getMedia(result.getQuery().getInt("id_media")));
                            programMedia.execute();
                        }
                    }
                }, WebServiceProgram.getProgram(actu.getId_program()));
                taskProgramVU.execute();
                break;
            // Loads the star, serializes it into the "extra_star" argument and pushes
            // StarDetailFragment.
            case 9:
            	WebServiceAsyncTask taskStarVU = new WebServiceAsyncTask(new WebServiceDelegate() {

 					@Override
 					public void showProgressDialog() {}

 					@Override
 					public void hideProgressDialog() {}

 					@Override
 					public void receive(WebServiceResult result) {
 						if(result.isStatusOK()) {
 							Bundle bundle;
 							StarDetailFragment star_fragment = new StarDetailFragment();
 							bundle = new Bundle();
 							bundle.putString("extra_star", new Star(result.getQuery().getJSONObject("star")).getStringForExtra());
 							star_fragment.setArguments(bundle);
 							navigationActivity.startStackedAddFragment(star_fragment);
 						}
 					}
 				}, WebServiceStars.getStar(actu.getId_star()));
            	taskStarVU.execute();
            	break;
            }
		}
	};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused. Only a null one triggers inflation of a new cell.
        View cell = convertView;

        if (convertView == null)
            cell = inflater.inflate(idlayout, null);

        final TextView text =  (TextView) cell.findViewById(R.id.notif_text);
        DownloadImageView thumb_image = (DownloadImageView) cell.findViewById(R.id.list_image);
        TextView tv_date = (TextView) cell.findViewById(R.id.notif_cell_date);
        /*--- Charger les valeurs depuis l'objet à la position indiquée ---*/
        ActuWrapper actu = data.get(position);
        String message = actu.getText_notif();

        text.setText(message);

        // Both branches do the same thing: they show the sender photo through the shared image
        // loader when one exists, and the placeholder drawable otherwise.
        switch (actu.getType_action()) {
            case 1:
            case 2:
                if(actu.getPhoto_member_sender() != null)
                    ImageLoaderStar.getInstance(context).DisplayImage(actu.getPhoto_member_sender(), thumb_image, true);
                else
                    thumb_image.setImageDrawable(context.getResources().getDrawable(R.drawable.place_holder));
                break;
            default:
                if(actu.getPhoto_member_sender() != null)
                    ImageLoaderStar.getInstance(context).DisplayImage(actu.getPhoto_member_sender(), thumb_image, true);
                else
                    thumb_image.setImageDrawable(context.getResources().getDrawable(R.drawable.place_holder));
        }

        // The background and typeface are reset before the tab-specific styling, so a recycled
        // cell does not keep the highlight of the row it showed before.
        cell.setBackground(new ColorDrawable(cell.getResources().getColor(R.color.onair_white)));
        text.setTypeface(null, Typeface.NORMAL);

        // Only the ME tab reflects the flags. read == 0 gives the light grey background, and
        // displayed == 0 gives bold text. For example, read = 1 and displayed = 0 gives a white
        // cell with bold text.
        if (this.type == NotificationsFragment.ME) {
            if (actu.getRead() == 0)
                cell.setBackground(new ColorDrawable(cell.getResources().getColor(R.color.onair_gray_light)));
            else
                cell.setBackground(new ColorDrawable(cell.getResources().getColor(R.color.onair_white)));

            if (actu.getDisplayed() == 0)
                text.setTypeface(null, Typeface.BOLD);
            else
                text.setTypeface(null, Typeface.NORMAL);
        } else {
            cell.setBackground(new ColorDrawable(cell.getResources().getColor(R.color.onair_white)));
            text.setTypeface(null, Typeface.NORMAL);

        }

        tv_date.setText(actu.getDateString());

		// Binds this item to the cell so the shared onClickListener can read it back on a tap.
		cell.setTag(actu);
		cell.setOnClickListener(onClickListener);

        return cell;
    }

    /**
     * A span with no underline, an optional colour and a chosen typeface. Its onClick does nothing
     * unless an anonymous subclass overrides it, as getSpannableText does.
     */
    public class ClickableSpanCustom extends ClickableSpan {
        private Typeface typeface;
        private int color = 0;

        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // A colour of 0 means "not set", so the paint keeps the colour that
            // super.updateDrawState gave it.
            if (color != 0)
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
    
	/**
	 * Fills the format string text with three arguments in order: the user's pseudo, a star or
	 * program name, and the level label. The pseudo at the start becomes a member link, and the
	 * rest of the text forwards taps to the cell.
	 */
	private SpannableString getSpannableText(final TextView view, final View cellView, String text, final Actu actu) {
		Member.Level level = actu.getAlert().getUser().getLevel();
		String levelLibelle = "";
		// The level label stays "" when the user has no level.
		if(level != null)
			levelLibelle = level.getLibelle();
		String name = "";
		// The ids are compared with the literal string "null". The star name is used only when the
		// star id is not "null" and the full name is non-null.
		if(!actu.getAlert().getStar().getIdStar().equals("null") && actu.getAlert().getStar().getFullname() != null)
			name = actu.getAlert().getStar().getFullname();
		// Runs after the star check, so the program name overrides the star name when both apply.
		if(!actu.getAlert().getProgram().getIdProgram().equals("null"))
			name = actu.getAlert().getProgram().getName();
		SpannableString ss = new SpannableString(String.format(text, actu.getAlert().getUser().getPseudo(), name, levelLibelle));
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
				cellView.performClick();
			}
		};
		// The rest of the text keeps the TextView's current colour and the regular typeface, so it
		// does not look like a link.
		clickableSpanOther.setColor(view.getCurrentTextColor());
        clickableSpanOther.setTypeface(defaultTypeFace);

		// The pseudo span is added only if the formatted text begins with the pseudo. With pseudo
		// "Ana" and text "Ana thanked you", characters 0–3 open the member and 3–15 perform the
		// cell click. Otherwise the whole text from 0 performs the cell click.
		int otherBeginClick = 0;
		if(ss.toString().startsWith(actu.getAlert().getUser().getPseudo())) {
			otherBeginClick = actu.getAlert().getUser().getPseudo().length();
			ss.setSpan(clickableSpanPseudo, 0, otherBeginClick, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ss.setSpan(clickableSpanOther, otherBeginClick, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the ClickableSpans would not receive touches.
		// setClickable(false) comes after it because setting a movement method makes the TextView
		// clickable.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		view.setClickable(false);
		return ss;
	}
	
	/**
	 * Uses startStackedFragment, while the tap handlers in onClickListener use
	 * startStackedAddFragment.
	 */
	private void openMemberFragment(Member member) {
		MemberDetailFragment fragment = new MemberDetailFragment();
		fragment.setMember(member);
		navigationActivity.startStackedFragment(fragment);
	}

	public void setNavigationActivity(NavigationActivity navigationActivity) {
		this.navigationActivity = navigationActivity;
	}
    /**
     * Called through NotificationsListView.setType whenever the fragment switches tabs.
     */
    public void setType(int type) {
    	this.type = type;
    }
}
