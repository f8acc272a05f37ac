/*
 * Lists each media as a row with its logo and name, and expands a tapped row into one cell per
 * program plus a final suggest cell. Rows are recycled, so getView clears the sub-list every time
 * and rebuilds it open only when the row's position equals the static
 * ProgramsListFragment.selected. Tapping a row header toggles its sub-list and updates that shared
 * index. Taps on program or suggest cells go to the delegate.
 */
package com.dramelio.ihm.programs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelio.entities.Media;
import com.dramelio.entities.Program;
import com.dramelio.ihm.CustomTextView;
import com.dramelio.ihm.ListAdapter;
import com.dramelio.dramelio.R;
import com.dramelio.utils.images.BaseImageLoader;
import com.dramelio.utils.images.DownloadImageView;

public class ProgramsListAdapter extends ListAdapter<Media>
{
	private ProgramsListAdapterDelegate delegate;
	
	public ProgramsListAdapter(Context context, ProgramsListAdapterDelegate delegate)
	{
		super(context, R.layout.program_cell);
		this.delegate = delegate;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vi=convertView;
		// A non-null convertView still shows another media's content, so every field below is
		// reset instead of assumed empty.
		if(convertView==null)
			vi = inflater.inflate(idlayout, null);

		TextView fullname = (TextView) vi.findViewById(R.id.media_fullname);
		
		DownloadImageView thumb_image = (DownloadImageView)vi.findViewById(R.id.list_image);		
		
		Media media=data.get(position);
		
		LinearLayout programs_layout=(LinearLayout)vi.findViewById(R.id.progam_layout);
		// Collapse and empty first, or a recycled row would keep the programs of the media it
		// showed before.
		programs_layout.setVisibility(View.GONE);
		programs_layout.removeAllViews();
		
		BaseImageLoader.getInstance(context).DisplayImage(media.getLogo(), thumb_image, false);
       
		fullname.setText(media.getName());

		RelativeLayout topLayout=(RelativeLayout) vi.findViewById(R.id.program_top_layout);
		
		// The header's tag carries row view, media and position for the click listener, which
		// reads them from the clicked view.
		SubLayoutParam sub=new SubLayoutParam(vi,media,position);
		topLayout.setTag(sub);
		
		// With selected at -1 no row expands; otherwise only the row at that position is rebuilt
		// open.
		if(ProgramsListFragment.selected==position)
			displaySubView(sub);
		
		topLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				SubLayoutParam sub=(SubLayoutParam) v.getTag();
				LinearLayout programs_layout=(LinearLayout)sub.parent.findViewById(R.id.progam_layout);

				// Cleared before either branch so expanding never adds a second copy of the
				// programs.
				programs_layout.removeAllViews();
				// GONE means collapsed: expand and store this position; otherwise collapse and
				// store -1.
				if(programs_layout.getVisibility()==View.GONE)
				{
					displaySubView(sub);
					ProgramsListFragment.selected=sub.position;
				}
				else
				{
					programs_layout.setVisibility(View.GONE);
					ProgramsListFragment.selected=-1;
				}
			}
		});
		
		return vi;
	}
	
	/**
	 * Only appends cells, so callers empty the layout first; the suggest cell is added even when
	 * the media has no programs.
	 */
	private void displaySubView(SubLayoutParam sub)
	{
		LinearLayout programs_layout=(LinearLayout)sub.parent.findViewById(R.id.progam_layout);
		programs_layout.setVisibility(View.VISIBLE);

		// Create every program for this media list
		for(Program program: sub.media.getPrograms())
		{
			// Links the program back to its media so openProgram can pass the media's data too.
			program.setMedia(sub.media);
			
			View v=inflater.inflate(R.layout.program_sub_cell, null);
			v.setTag(program);
			
			if (program.isWeekend()) {
				v.setBackgroundColor(context.getResources().getColor(R.color.onair_gray_light));
			} else {
				v.setBackgroundColor(context.getResources().getColor(R.color.onair_white));
			}
		
			// Set the  title of this program
			CustomTextView programname=(CustomTextView) v.findViewById(R.id.program_fullname);
			programname.setText(program.getName());
			
			// Set the subtitle (start time, host)
			CustomTextView program_subTitle=(CustomTextView)v.findViewById(R.id.program_subTitle);
			program_subTitle.setText(program.getStartTime()+" - "+program.getHost());
			
			// Is user favorite ?
			if (program.isFan()) {
				// Favorites are shown in bold orange; other programs keep the layout's default
				// style.
				programname.setTextColor(context.getResources().getColor(R.color.onair_orange));
				programname.setTypeface(programname.getTypeface(), Typeface.BOLD);
			}
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Program program = (Program)v.getTag();
					delegate.openProgram(program);
				}
			});
						
			programs_layout.addView(v);
		}
		
		// Create suggest program target
		View v=inflater.inflate(R.layout.program_sub_cell_suggest, null);
		v.setTag(sub.media);
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Media media =(Media)v.getTag();
				delegate.suggestProgram(media);
			}
		});
		programs_layout.addView(v);
	}
	
	private static class SubLayoutParam
	{
		private View parent;
		private Media media;
		private int position;
		
		public SubLayoutParam(View parent, Media media, int position)
		{
			super();
			this.parent=parent;
			this.media=media;
			this.position=position;
		}
	}
}
