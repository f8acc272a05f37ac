package com.dramelio.ihm.alantenne;

import android.app.Activity;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Alert;
import com.dramelio.entities.Media;
import com.dramelio.utils.Log;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class storing lives informations and used to load live from the API
 *
 */
public class AlantenneModel
{
	/**
	 * Selects which list and page counter a response updates.
	 */
	private enum eLiveType {
		OLD,
		CURRENT,
		NEXT
	}
	
	private Activity 		mCurrentActivity;
	private List<Alert> 	mOldLiveAlertList = new ArrayList<Alert>();
	private List<Alert> 	mLiveAlertList = new ArrayList<Alert>();
	private List<Alert> 	mNextLiveAlertList = new ArrayList<Alert>();
	private int				mMaxLivePerGroup = 0;
	/**
	 * Page size for old and next lives. Current lives use a fixed 100.
	 */
	private static int 		mNbLivesPerPage  = 20;
	private int 			mNextLiveNbPage = 0;
	private int 			mOldLiveNbPage = 0;
	/**
	 * A placeholder ceiling until a response supplies nb_live. Paging stops once the list size
	 * reaches it.
	 */
	private int 			mMaxNextLive = 1000;
	private int 			mMaxOldLive = 1000;
	private Runnable 		mFinishLoadingCallback;
	private Media.MediaType mCurrentMediaType = Media.MediaType.Radio;

	private String filter = "";
	/**
	 * Constructor
	 *
	 * @param  currentActivity
	 * @param  finishLoadingCallback
	 * @param  mediaType
	 */
	public AlantenneModel(Activity currentActivity, Runnable finishLoadingCallback, Media.MediaType mediaType) {
		mCurrentActivity 		= currentActivity;
		mFinishLoadingCallback 	= finishLoadingCallback;
		mCurrentMediaType		= mediaType;
	}

	/**
	 * Set the maximum number of live to load in one view for one media
	 *
	 * @param maxPerGroup the number of live to load
	 */
	public void setMaxLivePerGroup(int maxPerGroup)
	{
		mMaxLivePerGroup = maxPerGroup;
	}
	
	/**
	 * Load the current lives from the web service
	 */
	public void loadCurrentLives()
	{
		switch (mCurrentMediaType) {
			case Radio:{
				// Current lives are fetched as one request of 100 items from page 0, without
				// paging.
				WebServiceAsyncTask radioAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.CURRENT), WebServiceAlert.getLiveRadioAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), 100, 0, filter));
				radioAsynctask.execute();
				break;
			}
			case TV:{
				WebServiceAsyncTask tvAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.CURRENT), WebServiceAlert.getLiveTVAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), 100, 0, filter));
				tvAsynctask.execute();
				break;
			}
			case WEB:{
				WebServiceAsyncTask webAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.CURRENT), WebServiceAlert.getLiveWEBAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), 100, 0, filter));
				webAsynctask.execute();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Load more old lives if available from the web service
	 *
	 * @return   true if the loading is starting, false otherwise
	 */
	public boolean loadMoreOldLives()
	{
		boolean	loadData = false;
		// Example: mMaxOldLive = 45 and 40 entries already held leaves 5, so the page at
		// mOldLiveNbPage is requested. Merged alerts count as one entry.
		int remainingLiveAvailable = mMaxOldLive-mOldLiveAlertList.size();
		if (remainingLiveAvailable > 0) {
			switch (mCurrentMediaType) {
				case Radio: {
					WebServiceAsyncTask radioAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.OLD), WebServiceAlert.getOldRadioAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), mNbLivesPerPage, mOldLiveNbPage, filter));
					radioAsynctask.execute();
					break;
				}
				case TV: {
					WebServiceAsyncTask tvAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.OLD), WebServiceAlert.getOldTVAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), mNbLivesPerPage, mOldLiveNbPage, filter));
					tvAsynctask.execute();
					break;
				}
				case WEB: {
					WebServiceAsyncTask webAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.OLD), WebServiceAlert.getOldWEBAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), mNbLivesPerPage, mOldLiveNbPage, filter));
					webAsynctask.execute();
					break;
				}
			}
			// true only means a request was started. The lists change later in
			// LiveWebServiceDelegate.receive.
			loadData = true;
		}
		return loadData;
	}
	
	/**
	 * Load more next lives if available from the web service
	 *
	 * @return   true if the loading is starting, false otherwise
	 */
	public boolean loadMoreNextLives()
	{
		boolean	loadData = false;
		int remainingLiveAvailable = mMaxNextLive-mNextLiveAlertList.size();
		if (remainingLiveAvailable > 0) {
			switch (mCurrentMediaType) {
				case Radio:{
					WebServiceAsyncTask radioAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.NEXT), WebServiceAlert.getNextRadioAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), mNbLivesPerPage, mNextLiveNbPage,filter));
					radioAsynctask.execute();
					break;
				}
				case TV:{
					WebServiceAsyncTask tvAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.NEXT), WebServiceAlert.getNextTVAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), mNbLivesPerPage, mNextLiveNbPage,filter));
					tvAsynctask.execute();
					break;
				}
				case WEB:{
					WebServiceAsyncTask webAsynctask = new WebServiceAsyncTask(new LiveWebServiceDelegate(eLiveType.NEXT), WebServiceAlert.getNextWEBAlert(OnAirApplication.getAccount(mCurrentActivity).getUser(), mNbLivesPerPage, mNextLiveNbPage,filter));
					webAsynctask.execute();
					break;
				}
				default:
					break;
			}
			loadData = true;
		}
		return loadData;
	}
	
	/**
	 * Return the list of the current lives
	 *
	 * @return   The List of lives
	 */
	public List<Alert> getCurrentLives(){
		return mLiveAlertList;
	}
	
	/**
	 * Return the list of the old lives
	 *
	 * @return   The List of lives
	 */
	public List<Alert> getOldLives(){
		return mOldLiveAlertList;
	}
	
	/**
	 * Return the list of the next lives
	 *
	 * @return   The List of lives
	 */
	public List<Alert> getNextLives(){
		return mNextLiveAlertList;
	}

	/**
	 * Change live media type, and clean old data
	 *
	 * @return   True if the media type have been changed, false otherwise
	 */
	public boolean changeMediaType(Media.MediaType mediaType)
	{
		// Reselecting the current type keeps the loaded lists and the paging state.
		boolean changed = false;
		if (mCurrentMediaType != mediaType)
		{
			mOldLiveAlertList.clear();
			mLiveAlertList.clear();
			mNextLiveAlertList.clear();
			mNextLiveNbPage = 0;
			mOldLiveNbPage = 0;
			mMaxNextLive = 1000;
			mMaxOldLive = 1000;
			mCurrentMediaType = mediaType;
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Clear lists of live
	 */
	public void clear() {
		mOldLiveAlertList.clear();
		mLiveAlertList.clear();
		mNextLiveAlertList.clear();
		mNextLiveNbPage = 0;
		mOldLiveNbPage  = 0;
		mMaxNextLive = 1000;
		mMaxOldLive = 1000;
	}

	/**
	 * Return the current live media type
	 *
	 * @return   The media type
	 */
	public Media.MediaType getCurrentMediaType() {
		return mCurrentMediaType;
	}

	/**
	 * Applies only to requests made afterwards. Lists already loaded are not cleared here.
	 */
	public void setFilter(String _filter){
		filter =_filter;
	}

	/**
	 * Parses one page of lives, merges neighbouring alerts, appends the result to the list chosen
	 * by type, then runs the finish callback.
	 */
	private class LiveWebServiceDelegate implements WebServiceDelegate
	{

		private final eLiveType	mCurrentLiveType;
		
		public LiveWebServiceDelegate(eLiveType type) {
			super();
			mCurrentLiveType  = type;
		}

		@Override
		public void showProgressDialog() {
		
		}
	
		@Override
		public void receive(WebServiceResult result) {
			if  (result.isStatusOK())
			{
				MyJSONObject jsonobj = result.getQuery();
				if (jsonobj != null) {		
					
					// nb_live is the total available on the server, and it becomes the new paging
					// ceiling.
					int nbLives = jsonobj.getInt("nb_live");
					
					// convert JSONArray to List<Alert>
					List<Alert> list = new ArrayList<Alert>();
					JSONArray jsonarray 	= jsonobj.getJSONArray("live");
					
					int size = jsonarray.length();
					for (int i=0; i<size; i++) {	
						MyJSONObject alert_obj 	= null;
						try {
							JSONObject obj = (JSONObject) jsonarray.get(i);
							Log.d("live", obj.toString());
							alert_obj = new MyJSONObject(obj.toString());
						} 
						catch (JSONException e) {
						
						}
						Alert newalert = Alert.fromJsonArray(alert_obj);

						if(newalert != null){

							// Only the last alert of this page is compared, so duplicates across
							// page boundaries are not merged.
							if (list.size() > 0){

								Alert lastalert = list.get(list.size()-1);

								// Program id "0" means no program. Such alerts merge only when
								// both the media and the short date/hour string match.
								if(lastalert.getProgram().getIdProgram().compareTo("0") != 0){

									if (lastalert.getProgram().getIdProgram().compareTo(newalert.getProgram().getIdProgram())==0 ){

										// The duplicate is folded into the previous entry as an
										// extra star instead of a new row.
										lastalert.setAdditionalStar(newalert.getStar());

									}
									else{

										list.add(newalert);

									}

								}
								else{
									if(lastalert.getMedia().getIdMedia().compareTo(newalert.getMedia().getIdMedia()) == 0){
										if(lastalert.getAlertSmallDateAndHourString().compareTo(newalert.getAlertSmallDateAndHourString()) == 0){

											lastalert.setAdditionalStar(newalert.getStar());

										}
										else{

											list.add(newalert);

										}
									}
									else{

										list.add(newalert);

									}
								}
							}
							else{

								list.add(newalert);

							}
						}
					}
					
					// Page counters and ceilings advance only on a non-empty page. An empty page
					// leaves them unchanged.
					if (list.size() > 0) {

						switch (mCurrentLiveType) {
							case OLD: {
								mOldLiveNbPage++;
								mOldLiveAlertList.addAll(list);
								mMaxOldLive = nbLives;
								break;
							}
							case CURRENT:
								mLiveAlertList.addAll(list);
								break;

							case NEXT: {
								mNextLiveNbPage++;
								mNextLiveAlertList.addAll(list);
								mMaxNextLive = nbLives;
								break;
							}
							default:
								break;
						}
					}
					else{
						// With no current live, the next lives are loaded instead. The callback is
						// deferred to that response, or runs now if no next page remains.
						if (mCurrentLiveType == eLiveType.CURRENT && loadMoreNextLives()){
							return;
						}
					}
				}
			}
			else {
				// toast if WebService Error
				Utils.ToastActivity(mCurrentActivity, result.getErrorMessage(mCurrentActivity));	
			}
			// Also runs after a web-service error and when the response has no body.
			mFinishLoadingCallback.run();
		}
	
		@Override
		public void hideProgressDialog() {
	
		}
	}
}
