/*
 * A star list whose rows each carry a button that follows that row's star on the server. On
 * success the star is removed from the list, and an "E050" error shows the server's message as a
 * toast. init installs the suggest adapter before the parent's init runs, then removes the row-tap
 * behaviour the parent sets up, so rows react only through their button.
 */
package com.dramelio.ihm.stars;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Trackers;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceStars;

public class StarsListSuggest extends StarsListView
{
	public StarsListSuggest(Context context, AttributeSet attrs, int defStyle)
	{super(context, attrs, defStyle);}

	public StarsListSuggest(Context context, AttributeSet attrs)
	{super(context, attrs);}

	public StarsListSuggest(Context context)
	{super(context);}
	
	
	
	@Override
	public void init(Context context) {
		// Assigned before super.init because the parent builds a plain StarsListAdapter only when
		// adapter is still null; the order keeps this adapter.
		adapter = new StarListSuggestAdapter(context);
		super.init(context);
		// Runs after super.init, which installs a row click that saves a search and opens star
		// details; clearing it here disables that for suggestion rows.
		this.setOnItemClickListener(null);
	}
	
	public class StarListSuggestAdapter extends StarsListAdapter 
	{
		public StarListSuggestAdapter(Context context)
		{
			super(context);
			// The suggest layout must contain star_list_suggest_button, since getView looks it up
			// and attaches the follow action to it.
			idlayout = R.layout.star_list_suggest;
		}
		
		public int getCount() {return data.size();}
		
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View vi = super.getView(position, convertView, parent);
			Button butt = (Button)vi.findViewById(R.id.star_list_suggest_button);
			
			// A new listener is set on every getView call, so a recycled row's button always acts
			// on the position it currently shows.
			butt.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					Trackers.addTracking(context, Trackers.STAR_SUGGESTION_POPUP);
					
					// Sends the tapped star and the signed-in member's id; the request runs
					// through WebServiceAsyncTask with the progress dialog shown and hidden around
					// it.
					WebServiceCall wCall = WebServiceStars.followStar(data.get(position), OnAirApplication.getAccount(context).getUser().getIdMember(), false);
					WebServiceAsyncTask wTask = new WebServiceAsyncTask(
							new WebServiceDelegate()
							{
								public void showProgressDialog()
								{Utils.showProgress((Activity)context);}
								
								public void receive(WebServiceResult result)
								{
									if (result.isStatusOK())
									{
										// adapter is the outer view's field, which init set to
										// this adapter, so the followed star leaves the shown
										// list; errors other than E050 are silent.
										adapter.getData().remove(data.get(position));
										adapter.notifyDataSetChanged();
									}
									else if (result.getError().equals("E050"))
										Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
								}
								
								public void hideProgressDialog()
								{Utils.hideProgress((Activity)context);}
							}
							, wCall);
					wTask.execute();
				}
			});
			
			return vi;
		}
	}
}
