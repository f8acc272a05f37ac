/*
 * Binds each Verbatim to a list row: getView fills the photo, the alert text in a colored font tag
 * and the HTML content. A tap on the row pushes a VerbatimDetailFragment onto the
 * NavigationActivity and records a tracking event. getSpannableText builds text from an Actu in
 * which the leading user pseudo opens that member's detail and the rest forwards the tap to the
 * whole cell. ClickableSpanCustom holds the color and typeface those spans draw with.
 */
package com.dramelio.ihm.verbatims;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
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
import com.dramelio.entities.Trackers;
import com.dramelio.entities.Verbatim;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;

public class VerbatimAdapter extends ListAdapter<Verbatim>{

	/**
	 * Assigned only through setNavigationActivity, and both the row and pseudo tap handlers call
	 * it, so it must be set before any row is tapped.
	 */
	private NavigationActivity navigationActivity;
	
	int orange;
	Typeface defaultTypeFace;
	Typeface boldTypeFace;
	
	/**
	 * Resolves the color and loads both font assets once, so rows and spans reuse them instead of
	 * reopening the assets for every row.
	 */
	public VerbatimAdapter(Context context) {
		super(context, R.layout.verbatims_cell);
		orange = context.getResources().getColor(R.color.onair_orange);
		defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
		boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
        // A recycled row is reused as it is; only a missing row is inflated, and it is inflated
        // without a parent.
        if(convertView == null)
            vi = inflater.inflate(idlayout, null);

        DownloadImageView photo = (DownloadImageView)vi.findViewById(R.id.verbatim_photo);
        TextView alert_text = (TextView)vi.findViewById(R.id.verbatim_alert_text);
        TextView verbatim_text = (TextView)vi.findViewById(R.id.verbatim_text);
        
        final Verbatim verbatim = data.get(position);
        alert_text.setText(Html.fromHtml("<font color=\"#D94942\">" + verbatim.getText_alert() + "</font>"));
        ImageLoaderStar.getInstance(context).DisplayImage(verbatim.getStar_photo(), photo, true);
		verbatim_text.setText(Html.fromHtml(verbatim.getContent()));
        
        // The listener is replaced on each bind and captures this position's verbatim, so a
        // recycled row opens the item it now shows.
        vi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VerbatimDetailFragment verbatimDetailFragment = new VerbatimDetailFragment();
				verbatimDetailFragment.setVerbatim(verbatim);
				navigationActivity.startStackedFragment(verbatimDetailFragment);
				
				Trackers.addTracking(context, Trackers.VERBATIM_OPEN_VERBATIMS);
				
			}
		});
        
        return vi;
	}
	
	
	private SpannableString getSpannableText(TextView view, final View cellView, String format, final Actu actu){
		Member.Level level = actu.getAlert().getUser().getLevel();
		String levelLibelle = "";
		if(level != null)
			levelLibelle = level.getLibelle();
		
		String name = "";
		// A star id equal to the text "null" counts as no star; when a program id is present, its
		// name overrides the star name.
		if(!actu.getAlert().getStar().getIdStar().equals("null") && actu.getAlert().getStar().getFullname() != null){
			name = actu.getAlert().getStar().getFullname();
		}
		if(!actu.getAlert().getProgram().getIdProgram().equals("null")){
			name = actu.getAlert().getProgram().getName();
		}
		
		// The format receives pseudo, name and level label in that order, so its placeholders must
		// follow that order.
		SpannableString ss = new SpannableString(String.format(format, actu.getAlert().getUser().getPseudo(), name, levelLibelle));  
		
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
       clickableSpanOther.setColor(view.getCurrentTextColor());
       clickableSpanOther.setTypeface(defaultTypeFace);
       
       // Example: with pseudo "bob" and text "bob ...", the pseudo span covers 0 to 3 and the cell
       // span covers 3 to the end. If the text does not start with the pseudo, one span covers all
       // of it and every tap goes to the cell.
       int otherBeginClick = 0;
       if(ss.toString().startsWith(actu.getAlert().getUser().getPseudo())){
    	   otherBeginClick = actu.getAlert().getUser().getPseudo().length();
    	   ss.setSpan(clickableSpanPseudo, 0, otherBeginClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
       }
       
       ss.setSpan(clickableSpanOther, otherBeginClick, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
       
       // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods.
       view.setMovementMethod(LinkMovementMethod.getInstance());  
       view.setClickable(false); 
       
       return ss;  
	}
	
	private void openMemberFragment(Member member){
		MemberDetailFragment fragment =  new MemberDetailFragment();
		fragment.setMember(member);
		navigationActivity.startStackedFragment(fragment);
	}
	
	public class ClickableSpanCustom extends ClickableSpan{
        private int color = 0;
        private Typeface typeface;
        
       @Override
       public void onClick(View widget) {
       }

       @Override  
      public void updateDrawState(TextPaint ds) {
    	  super.updateDrawState(ds);
          ds.setUnderlineText(false);
          // A color of 0 keeps the color the paint already has, so a fully transparent color
          // cannot be set this way; the underline is always removed.
          if(color != 0)
        	  ds.setColor(color);
          ds.setTypeface(typeface);
      }  
       
       public void setColor(int color){
    	   this.color = color;
       }
       
       public void setTypeface(Typeface typeface){
    	   this.typeface = typeface;
       }
    }  
	
	public void setNavigationActivity(NavigationActivity navigationActivity) {
		this.navigationActivity = navigationActivity;
	}

}
