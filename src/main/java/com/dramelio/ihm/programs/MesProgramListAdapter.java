package com.dramelio.ihm.programs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramelio.entities.Program;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;

/**
 * Row adapter showing each program's photo, name and short description.
 */
public class MesProgramListAdapter extends ListAdapter<Program> {

  public MesProgramListAdapter(final Context context) {
    super(context, R.layout.mes_program_cell);
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    View vi = convertView;
    if (convertView == null) {
      // Inflating with a null parent means the root layout params from the row XML are not
      // applied.
      vi = inflater.inflate(idlayout, null);
    }

    final TextView fullname = (TextView) vi.findViewById(R.id.program_fullname);
    final TextView description = (TextView) vi.findViewById(R.id.program_description);
    final DownloadImageView thumb_image = (DownloadImageView) vi.findViewById(R.id.list_image);


    final Program program = data.get(position);
    // The photo is requested only when the program has a media attached. Otherwise the loader
    // empties the row, so it does not keep the photo of the program it showed before.
    if (program.getMedia() != null) {
      BaseImageLoader.getInstance(context).DisplayImage(program.getPhoto(), thumb_image, true);
    } else {
      BaseImageLoader.getInstance(context).DisplayImage(null, thumb_image, true);
    }
    fullname.setText(program.getName());
    description.setText(program.getShortDescription());

    return vi;
  }

}
