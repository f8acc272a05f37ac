/*
 * Binds each suggestion row to either a star or a program and turns a tap on the row into a fetch
 * of that item's detail, followed by a stacked detail screen. Star rows show a category icon
 * picked by resource name; program rows show a fan count. Navigation goes through the
 * NavigationActivity given by setNavigationActivity, which must be set before any fetch completes.
 * The web-service delegates show no progress and ignore failed results, so a failed fetch leaves
 * the screen as it was. A further helper builds actu text whose leading pseudo opens a member's
 * profile.
 */
package com.dramelio.ihm.suggestions;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.entities.Actu;
import com.dramelio.entities.Category;
import com.dramelio.entities.Media;
import com.dramelio.entities.Member;
import com.dramelio.entities.Program;
import com.dramelio.entities.Star;
import com.dramelio.entities.Suggestions;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.ihm.members.MemberDetailFragment;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.programs.ProgramDetailFragment;
import com.dramelio.ihm.stars.StarDetailFragment;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceMedia;
import com.dramelio.webservice.entities.WebServiceProgram;
import com.dramelio.webservice.entities.WebServiceStars;

public class SuggestionsListAdapter extends ListAdapter<Suggestions> {
    int orange;
    Typeface defaultTypeFace;
    Typeface boldTypeFace;
    private final String[] id_icons;
    private NavigationActivity navigationActivity;

    public SuggestionsListAdapter(Context context) {
        super(context, R.layout.suggestion_cell);

        // Resolved once per adapter so rows don't reload them: orange colours pseudo links, and
        // both typefaces come from font asset paths stored as string resources.
        orange = context.getResources().getColor(R.color.onair_orange);
        defaultTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font));
        boldTypeFace = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.main_font_bold));

        id_icons = context.getResources().getStringArray(R.array.category_icons);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Reuses the recycled row when given; only a null convertView inflates a new one.
        if (convertView == null) vi = inflater.inflate(idlayout, null);

        TextView text = (TextView) vi.findViewById(R.id.sugg_text);
        TextView description = (TextView) vi.findViewById(R.id.sugg_cell_alerts);
        ImageView category = (ImageView) vi.findViewById(R.id.sugg_category);
        DownloadImageView thumb_image = (DownloadImageView) vi.findViewById(R.id.list_image);

        final Suggestions suggestion = data.get(position);
        // A non-zero star id wins over a program id. When both ids are 0 neither branch runs, and
        // a recycled row keeps the texts, image and click listener of the item it last showed.
        if (suggestion.getIdStar() != 0) {
            // Shown here and hidden in the program branch, so a recycled row switches correctly
            // between the two kinds.
            category.setVisibility(View.VISIBLE);

            text.setText(suggestion.getName());
            description.setText(suggestion.getDescription_star());

            // Categories are 1-based: category 1 maps to Category.values()[0], giving a drawable
            // named "cell_" plus its code; a category of 0 or above the enum size throws
            // ArrayIndexOutOfBoundsException.
            int resID = vi.getContext().getResources().getIdentifier("cell_" + Category.values()[suggestion.getCategory() - 1].getCode(),
                    "drawable", vi.getContext().getPackageName());
            // getIdentifier returns 0 when no drawable has that name, in which case the icon keeps
            // whatever it showed before.
            if(resID > 0) {
                category.setImageDrawable(this.context.getResources().getDrawable(resID));
            }
            ImageLoaderStar.getInstance(this.context).DisplayImage(suggestion.getPhoto(), thumb_image, true);
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the full star before opening its detail; the delegate shows no
                    // progress and does nothing on a failed status.
                    WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(
                            new WebServiceDelegate() {
                                @Override
                                public void showProgressDialog() {
                                }

                                @Override
                                public void hideProgressDialog() {
                                }

                                @Override
                                public void receive(WebServiceResult result) {
                                    if (result.isStatusOK()) {
                                        StarDetailFragment fragment = new StarDetailFragment();
                                        // The detail fragment receives the star as a string under
                                        // extra_star, built from the "star" object of the
                                        // response.
                                        Star star = new Star(result.getQuery().getJSONObject("star"));

                                        Bundle args = new Bundle();
                                        args.putString("extra_star", star.getStringForExtra());
                                        fragment.setArguments(args);

                                        navigationActivity.startStackedFragment(fragment);
                                    }
                                }
                            },
                            WebServiceStars.getStar(suggestion.getIdStar()));
                    asyncTask.execute();
                }
            });
        } else if (suggestion.getIdProgram() != 0) {
            category.setVisibility(View.GONE);

            text.setText(suggestion.getName());
            description.setVisibility(View.VISIBLE);
            // For example, 12 fans gives the text "12 fans".
            description.setText(String.valueOf(suggestion.getNbFans()) + " fans");

            BaseImageLoader.getInstance(this.context).DisplayImage(suggestion.getPhoto(), thumb_image, false);
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Two chained calls: the program first, then the media whose id the program
                    // response carries in id_media. The detail opens only when both succeed, with
                    // the program under extra_program and the media under extra_media.
                    WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(
                            new WebServiceDelegate() {
                                @Override
                                public void showProgressDialog() {}

                                @Override
                                public void hideProgressDialog() {}

                                @Override
                                public void receive(WebServiceResult result) {
                                    if (result.isStatusOK()) {
                                        final Program program = new Program(result.getQuery());
                                        // The program detail also needs its media, fetched in a second call
                                        WebServiceAsyncTask asyncTask = new WebServiceAsyncTask(
                                                new WebServiceDelegate() {
                                                    @Override
                                                    public void showProgressDialog() {}

                                                    @Override
                                                    public void hideProgressDialog() {}

                                                    @Override
                                                    public void receive(WebServiceResult result) {
                                                        if(result.isStatusOK()) {
                                                            final Media media = new Media(result.getQuery());

                                                            ProgramDetailFragment fragment = new ProgramDetailFragment();
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("extra_program", program.getStringForExtra());
                                                            bundle.putString("extra_media", media.getStringForExtra());
                                                            fragment.setArguments(bundle);

                                                            navigationActivity.startStackedFragment(fragment);
                                                        }
                                                    }
                                                },
                                                WebServiceMedia.getMedia(result.getQuery().getInt("id_media")));
                                        asyncTask.execute();
                                    }
                                }
                            },
                            WebServiceProgram.getProgram(suggestion.getIdProgram()));
                    asyncTask.execute();
                }
            });
        }

        return vi;
    }

    /**
     * Formats text with the pseudo, the star or program name and the level label as its three
     * arguments, in that order, then makes the result clickable. The program name replaces the
     * star name whenever the program id is not the string "null". A star name is used only if its
     * id is not "null" and its full name is set; otherwise the name is empty, as is the label for
     * a null level.
     */
    private SpannableString getSpannableText(TextView view, final View cellView, String text, final Actu actu) {
        Member.Level level = actu.getAlert().getUser().getLevel();
        String levelLibelle = "";
        if (level != null) {
            levelLibelle = level.getLibelle();
        }
        String name = "";
        if (!actu.getAlert().getStar().getIdStar().equals("null") && actu.getAlert().getStar().getFullname() != null) {
            name = actu.getAlert().getStar().getFullname();
        }
        if (!actu.getAlert().getProgram().getIdProgram().equals("null")) {
            name = actu.getAlert().getProgram().getName();
        }

        SpannableString ss = new SpannableString(String.format(text,
                (actu.getAlert().getUser().getPseudo()),
                name,
                levelLibelle));
        // Tapping the pseudo opens the member's profile, while tapping the rest of the text acts
        // like a tap on the whole row.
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

        int otherBeginClick = 0;
        // Only a leading pseudo becomes a member link. With pseudo "abc" and result "abc follows
        // X", [0,3) opens the member and [3,13) clicks the row; if the text doesn't start with the
        // pseudo, the whole text clicks the row.
        if (ss.toString().startsWith(actu.getAlert().getUser().getPseudo())) {
            otherBeginClick = actu.getAlert().getUser().getPseudo().length();
            ss.setSpan(clickableSpanPseudo, 0, otherBeginClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ss.setSpan(clickableSpanOther, otherBeginClick, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps with LinkMovementMethod. setMovementMethod also makes
        // the TextView clickable, so clickable must be turned off after it, not before.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setClickable(false);
        return ss;
    }

    /**
     * Needs navigationActivity to be set, or this throws NullPointerException.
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
     * Span whose colour and typeface can be set per instance; callers override onClick to give the
     * tap action.
     */
    public class ClickableSpanCustom extends ClickableSpan {
        private int color = 0;
        private Typeface typeface;

        @Override
        public void onClick(View widget) {

        }

        public void updateDrawState(TextPaint ds) {
            // ClickableSpan sets the link colour and an underline; the underline is then removed
            // and the chosen typeface applied.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            // 0 means unset, so the paint keeps the link colour; fully transparent black therefore
            // can't be chosen as a colour.
            if (this.color != 0) {
                ds.setColor(this.color);
            }
            ds.setTypeface(this.typeface);
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setTypeface(Typeface typeface) {
            this.typeface = typeface;
        }
    }
}
