/*
 * Fills a list of star categories, one row per AddStarCategoriesCell, with its icon, its title, an
 * optional count of personalities and its background.
 */
package com.dramelio.ihm.stars;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.dramelio.R;

import java.util.ArrayList;

public class AddStarCategoriesAdapter extends BaseAdapter {

    /**
     * Kept as passed in; the adapter reads it on every call.
     */
    private ArrayList<AddStarCategoriesCell> list;
    private Context context;

    public AddStarCategoriesAdapter(Context context, ArrayList<AddStarCategoriesCell> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they come, and new ones are inflated without a parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.star_add_categories_cell, null);
        }

        StringBuilder desc = new StringBuilder();

        ImageView icon = (ImageView) convertView.findViewById(R.id.add_star_imageboutton);


        // dsc prencipale
        TextView princip = (TextView) convertView.findViewById(R.id.add_star_textdesc);

        // The Roboto Light asset is loaded from the assets on every getView call.
        Typeface custom_font = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        princip.setTypeface(custom_font);

        View layout = convertView.findViewById(R.id.add_star_layout);

        icon.setImageResource(list.get(position).getIdIcon());

        desc.append(list.get(position).getTitle());

        // Row 0 never shows a count. Other rows show it only when getNumber is not empty, and it
        // must not be null because equals is called on it.
        if (position != 0) {
            if (!list.get(position).getNumber().equals("")) {
                desc.append("<br><small><small>" + list.get(position).getNumber() + " PERSONNALITES</small></small>");
            }
        }


        // The title is also read as HTML, and the nested small tags shrink the count line twice.
        princip.setText(Html.fromHtml(desc.toString()));


        layout.setBackgroundResource(list.get(position).getbackground());

        return convertView;
    }
}
