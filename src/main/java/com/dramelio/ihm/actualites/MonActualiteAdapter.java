/*
 * Renders each news item as a row with a thumbnail, a formatted title and a date, and routes taps
 * to detail screens through the navigation activity. getView picks the thumbnail source and the
 * tap target from the item type, then getSpannableText builds the title with a bold orange
 * clickable pseudo and the rest of the text forwarding to the row click. ClickableSpanCustom
 * styles those spans without underline. setNavigationActivity has to be called before any tap,
 * since every click handler pushes a fragment onto it.
 */
package com.dramelio.ihm.actualites;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Actu;
import com.dramelio.entities.Member;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.alert.AlertDetailFragment;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;

public class MonActualiteAdapter extends ListAdapter<Actu> {

    private NavigationActivity navigationActivity;
    /**
     * Colour and both typefaces are loaded once here and shared by the title spans of every row.
     */
    int orange;
    Typeface defaultTypeFace, boldTypeFace;

    public MonActualiteAdapter(Context context) {
        super(context, R.layout.mon_actualite_cell);
        orange = context.getResources().getColor(R.color.onair_orange);
        defaultTypeFace = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.main_font));
        boldTypeFace = Typeface.createFromAsset(context.getAssets(),
                context.getResources().getString(R.string.main_font_bold));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {

        View vi = convertView;
        // Only a null convertView is inflated; a recycled row keeps its old state, so images,
        // listeners and texts below are reassigned on each call.
        if(convertView==null)
            vi = inflater.inflate(idlayout, null);

        final TextView title = (TextView) vi.findViewById(R.id.alerte_title);
        final TextView date = (TextView)vi.findViewById(R.id.alerte_date);
        DownloadImageView thumb_image = (DownloadImageView)vi.findViewById(R.id.list_image);

        final Actu actu = data.get(position);
        String text = actu.getType().getMessage(context);

        // An alert posted by the signed-in member gets its own message, matched by member id.
        if(actu.getType().equals(Actu.ActuType.AlertPosted)
                && actu.getAlert().getUser().getIdMember()==OnAirApplication.getAccount(context).getUser().getIdMember()){
            text = context.getResources().getString(R.string.actu_text_alert_own);
        }

        // The four handlers capture this row's actu, so each opens the screen of the item it was
        // built for. Program and star details get their entities as strings in the arguments
        // bundle; alert and member details get the objects directly.
        View.OnClickListener clicProgram = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgramDetailFragment fragment = new ProgramDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("extra_program", actu.getAlert().getProgram().getStringForExtra());
                bundle.putString("extra_media", actu.getAlert().getProgram().getMedia().getStringForExtra());
                fragment.setArguments(bundle);
                navigationActivity.startStackedFragment(fragment);
            }
        };
        View.OnClickListener clicStar = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StarDetailFragment fragment = new StarDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("extra_star", actu.getAlert().getStar().getStringForExtra());
                fragment.setArguments(bundle);
                navigationActivity.startStackedFragment(fragment);
            }
        };
        View.OnClickListener clicAlerte = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDetailFragment fragment = new AlertDetailFragment();
                fragment.setAlert(actu.getAlert());
                navigationActivity.startStackedFragment(fragment);
            }
        };
        View.OnClickListener clicMember = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMemberFragment(actu.getAlert().getUser());
            }
        };
        // AlertPosted and AlertReceived show the star photo and open the alert; Fan shows the
        // program when one is set, else the star; Follow and Level show the member photo and open
        // the member. Other types leave the thumbnail and listeners as they were.
        switch(actu.getType()){
            case AlertPosted:
            case AlertReceived:
                ImageLoaderStar.getInstance(context).DisplayImage(actu.getAlert().getStar().getPhoto(), thumb_image, true);
                thumb_image.setOnClickListener(clicStar);
                vi.setOnClickListener(clicAlerte);
                break;
            case Fan:
                // A program id equal to the text "null" means the item concerns a star rather than
                // a program.
                if(!actu.getAlert().getProgram().getIdProgram().equals("null")){
                    BaseImageLoader.getInstance(context).DisplayImage(actu.getAlert().getProgram().getPhoto(), thumb_image, false);
                    thumb_image.setOnClickListener(clicProgram);
                    vi.setOnClickListener(clicProgram);
                } else {
                    ImageLoaderStar.getInstance(context).DisplayImage(actu.getAlert().getStar().getPhoto(), thumb_image, true);
                    thumb_image.setOnClickListener(clicStar);
                    vi.setOnClickListener(clicStar);
                }
                break;
            case Follow:
            case Level:
                actu.getAlert().getUser().setPhotoOnImageView(thumb_image);
                thumb_image.setOnClickListener(clicMember);
                vi.setOnClickListener(clicMember);
                break;
            default:
                break;
        }

        title.setText(getSpannableText(title, vi, text, actu));

        date.setText(actu.getAddedDateText(context));

        return vi;
    }

    private SpannableString getSpannableText(TextView title, final View cellView, String text, final Actu actu) {
        String levelLibelle = "";
        // A missing level leaves an empty string for the third format argument.
        Member.Level level = actu.getAlert().getUser().getLevel();
        if(level!=null)
            levelLibelle = level.getLibelle();

        String name = "";
        if(!actu.getAlert().getStar().getIdStar().equals("null")
                && actu.getAlert().getStar().getFullname() != null){
            name = actu.getAlert().getStar().getFullname();
        }
        // When both a star and a program are present, the program name wins because it is assigned
        // last.
        if(!actu.getAlert().getProgram().getIdProgram().equals("null")){
            name = actu.getAlert().getProgram().getName();
        }

        // The message is a format string fed, in order, the pseudo, the star or program name and
        // the level label; a message without a given placeholder simply ignores that argument.
        SpannableString ss = new SpannableString(String.format(text,
                actu.getAlert().getUser().getPseudo(), name, levelLibelle));

        ClickableSpanCustom clickableSpanPseudo = new ClickableSpanCustom() {
            @Override
            public void onClick(View textView) {
                openMemberFragment(actu.getAlert().getUser());
            }
        };
        clickableSpanPseudo.setColor(orange);
        clickableSpanPseudo.setTypeface(boldTypeFace);

        ClickableSpanCustom clickableSpanOther = new ClickableSpanCustom() {
            @Override
            public void onClick(View textView) {
                // Tapping the non-pseudo part acts like tapping the row, reusing the listener
                // getView set on it.
                cellView.performClick();
            }
        };
        clickableSpanOther.setColor(title.getCurrentTextColor());
        clickableSpanOther.setTypeface(defaultTypeFace);

        int otherBeginClick = 0;

        // The pseudo gets its own span only when the formatted text begins with it; for pseudo
        // "zoe" and text "zoe follows X", [0,3) opens the member and [3,end) goes to the row,
        // otherwise the whole text goes to the row.
        if(ss.toString().startsWith(actu.getAlert().getUser().getPseudo())){
            otherBeginClick = actu.getAlert().getUser().getPseudo().length();
            ss.setSpan(clickableSpanPseudo, 0, otherBeginClick,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ss.setSpan(clickableSpanOther, otherBeginClick,
                ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // ClickableSpan taps reach their onClick only when a LinkMovementMethod is installed on
        // the TextView.
        title.setMovementMethod(LinkMovementMethod.getInstance());
        title.setClickable(false);
        return ss;
    }

    public class ClickableSpanCustom extends ClickableSpan{

        /**
         * 0 means no colour was set, keeping the paint colour from super.updateDrawState.
         */
        private int color = 0;
        private Typeface typeface;
        @Override
        public void onClick(View widget) {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Default link styling is applied first, then the underline is removed and colour and
            // typeface overridden.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            if(color!=0){
                ds.setColor(color);
            }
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
     * Shared by the member thumbnail and row taps of Follow and Level items and by every pseudo
     * span.
     */
    private void openMemberFragment(Member member){
        MemberDetailFragment fragment = new MemberDetailFragment();
        fragment.setMember(member);
        navigationActivity.startStackedFragment(fragment);
    }

    public void setNavigationActivity(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }

}
