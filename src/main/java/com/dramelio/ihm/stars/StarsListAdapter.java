/*
 * Binds each Star to a row showing its name, its description, a downloaded photo and a category
 * pictogram chosen by resource name. A row reuses convertView when the list supplies one, and is
 * inflated otherwise.
 */
package com.dramelio.ihm.stars;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelio.entities.Star;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.DownloadImageView;
import com.dramelio.utils.images.ImageLoaderStar;

public class StarsListAdapter extends ListAdapter<Star> {

	public StarsListAdapter(Context context) {
		super(context, R.layout.star_cell);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(idlayout, null);

		TextView fullname = (TextView)vi.findViewById(R.id.star_fullname);
		TextView description = (TextView)vi.findViewById(R.id.star_description);
				
		ImageView picto = (ImageView)vi.findViewById(R.id.list_star_picto);
		
		DownloadImageView thumb_image=(DownloadImageView)vi.findViewById(R.id.list_image); 
		
		final Star star = data.get(position);
		ImageLoaderStar.getInstance(context).DisplayImage(star.getPhoto(), thumb_image, true);

		fullname.setText(star.getFullname());
		description.setText(star.getDescription());
		
		// Looks up a drawable named cell_ followed by the category code, so code X gives cell_X.
		// getIdentifier returns 0 when no such drawable exists, and the pictogram is then left as
		// it was.
		int resID = vi.getContext().getResources().getIdentifier("cell_"+star.getCategory().getCode(), "drawable", vi.getContext().getPackageName());
		if(resID>0)
			picto.setImageResource(resID);
		
		return vi;
	}
}
