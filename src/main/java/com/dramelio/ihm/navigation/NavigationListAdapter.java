/*
 * Builds the navigation menu rows from a list of NavigationItem. getView inflates a new row on
 * every call, then picks the icon and title style from the item's icon code and sets the counter
 * and the background. getIcon maps icon codes 1 to 5 to drawables.
 */
package com.dramelio.ihm.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.dramelio.R;

import java.util.ArrayList;

public class NavigationListAdapter extends BaseAdapter {
	/**
	 * The list passed in is stored, not copied, so later changes to it show once the adapter is
	 * notified.
	 */
	private ArrayList<NavigationItem> navitem;

	private Context context;

	public NavigationListAdapter(Context context, ArrayList<NavigationItem> navItem) {
		this.context = context;
		this.navitem = navItem;
	}

	@Override
	public int getCount() {
		return navitem.size();
	}

	@Override
	public Object getItem(int position) {
		return navitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id changes when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is never reused, so each row starts fresh and no earlier state needs
		// resetting.
		View view = mInflater.inflate(R.layout.navigationitem, null);

		ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
		TextView txtTitle = (TextView) view.findViewById(R.id.title);
		TextView txtCounter = (TextView) view.findViewById(R.id.textcounter);

		// Icon code 0 marks an item without its own icon. It gets the placeholder drawable, a
		// 40-pixel title indent and the normal font. Any other code gets its mapped icon, no
		// indent and bold.
		if (navitem.get(position).getIcon() == 0) {
			imgIcon.setImageDrawable(imgIcon.getResources().getDrawable(R.drawable.nav_bar_ink));
			txtTitle.setPadding(40, 0, 0, 0);
			txtTitle.setTypeface(Typeface.createFromAsset(context.getAssets(),
					context.getResources().getString(R.string.main_font)),
					Typeface.NORMAL);

		} else {
			imgIcon.setImageDrawable(getIcon(navitem.get(position).getIcon()));
			txtTitle.setPadding(0, 0, 0, 0);
			txtTitle.setTypeface(Typeface.createFromAsset(context.getAssets(),
					context.getResources().getString(R.string.main_font)),
					Typeface.BOLD);
		}

		txtTitle.setText(navitem.get(position).getTitle());

		// The counter text is set only when the counter is visible; otherwise the counter is
		// removed from the layout.
		if (navitem.get(position).getCounterVisibility())
			txtCounter.setText(navitem.get(position).getCount());
		else
			txtCounter.setVisibility(View.GONE);


		// Traitement pour les rubriques Mon Journal, onAir et Abonnements
		if (navitem.get(position).getTitle().equals("Mon journal") || navitem.get(position).getTitle().equals("onAir") || navitem.get(position).getTitle().equals("Abonnements")){
			// Both branches set the same selector background. Only the three named sections also
			// have their click listener cleared.
			view.setBackground(context.getResources().getDrawable(R.drawable.navigation_selector));
			view.setOnClickListener(null);
		}else{
			view.setBackground(context.getResources().getDrawable(R.drawable.navigation_selector));
		}

		return view;
	}

	/**
	 * Codes outside 1 to 5 return null, which leaves the icon view empty.
	 */
	public Drawable getIcon(int icon){
		Drawable icon_final = null;
		switch (icon){
			case 1 :
				icon_final = context.getResources().getDrawable(R.mipmap.ic_journal_on);
				break;
			case 2 :
				icon_final = context.getResources().getDrawable(R.mipmap.ic_actu_on);
				break;
			case 3 :
				icon_final = context.getResources().getDrawable(R.mipmap.ic_megaphone_on);
				break;
			case 4 :
				icon_final = context.getResources().getDrawable(R.mipmap.ic_abonnements_on);
				break;
			case 5 :
				icon_final = context.getResources().getDrawable(R.mipmap.ic_parametres_on);
				break;
		}

		return icon_final;
	}
}
