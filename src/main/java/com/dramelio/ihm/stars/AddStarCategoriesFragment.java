/*
 * Shows a grid of star categories plus two extra cells for Facebook and Twitter, and sends each
 * tap to a list screen, a suggestion fetch or an account-linking prompt. onCreateView builds the
 * cells from parallel resource arrays. It then fires an asynchronous count request, and the reply
 * writes counts into fixed grid positions. Category taps and search submits go through
 * startAddStarList, which stacks a list fragment on the NavigationActivity. Social taps go to
 * connect when the account is not linked, or to addStars, which passes a non-empty result to
 * showPopUpSuggestion, where every suggested star can be followed in one call.
 */
package com.dramelio.ihm.stars;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Category;
import com.dramelio.entities.Star;
import com.dramelio.ihm.connection.RattachementCompteActivity;
import com.dramelio.ihm.connection.RattachementCompteFacebookActivity;
import com.dramelio.ihm.navigation.NavigationActivity;
import com.dramelio.ihm.navigation.SearchChangeListener;
import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;
import com.dramelio.utils.Utils;
import com.dramelio.webservice.WebServiceAsyncTask;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceDelegate;
import com.dramelio.webservice.WebServiceManager;
import com.dramelio.webservice.WebServiceResult;
import com.dramelio.webservice.entities.WebServiceStars;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddStarCategoriesFragment extends CustomFragment implements SearchChangeListener,AdapterView.OnItemClickListener {
	private GridView thegrid;
	private View view;
	private AddStarCategoriesAdapter adapter;
	/**
	 * Sentinel category values for the two appended social cells. onItemClick and connect compare
	 * cell categories against them, so no number in the category-number array may equal -1 or -2.
	 */
	private int FACEBOOK_CAT = -1;
	private int TWITTER_CAT = -2;
	private Button mesAbonnementsBouton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.star_add_categories_grid, container, false);
		thegrid = (GridView)view.findViewById(R.id.add_star_grid);
		mesAbonnementsBouton = (Button)view.findViewById(R.id.my_subscription_button);
		
		// Opens the user's own star list; the same member id is passed as both arguments of
		// getStarsForUser.
		mesAbonnementsBouton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MesStarsFragment starsListfragment = new MesStarsFragment();
				starsListfragment.setWebServiceCall(WebServiceStars.getStarsForUser(OnAirApplication.getAccount(getActivity()).getUser().getIdMember(), OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
				getNavigationActivity().startStackedFragment(starsListfragment);
			}
		});

		// The four arrays are read in parallel by index: category name i pairs with entry i of the
		// numbers, icons and backgrounds. A numbers array shorter than the names throws
		// ArrayIndexOutOfBoundsException in the loop, and a non-numeric entry throws
		// NumberFormatException.
		String[] numCat = getResources().getStringArray(R.array.add_star_categories_number);
		String [] cat  = getResources().getStringArray(R.array.add_star_categories);
		TypedArray icons = getResources().obtainTypedArray(R.array.add_star_icons);
		TypedArray backgrounds = getResources().obtainTypedArray(R.array.add_star_background);

		ArrayList<AddStarCategoriesCell> cells = new ArrayList<AddStarCategoriesCell>();

		for(int i=0;i<cat.length;i++){
			// A missing icon or background yields -1. The number starts empty, and the server
			// counts are added to it later.
			cells.add(new AddStarCategoriesCell(backgrounds.getResourceId(i, -1),"",cat[i],icons.getResourceId(i, -1),Integer.parseInt(numCat[i])));

		}

		// The social cells go after every resource cell, so with N category names they sit at
		// positions N and N+1. The count positions in receive assume the resource cells fill
		// indexes 0 to N-1.
		cells.add(new AddStarCategoriesCell(R.color.com_facebook_blue,"","Facebook",R.drawable.cat_facebook,FACEBOOK_CAT));
		cells.add(new AddStarCategoriesCell(R.color.onair_blue_twitter,"","Twitter",R.drawable.cat_twitter,TWITTER_CAT));

		// The cells keep only the resource ids read above, so the typed arrays can be recycled
		// before the adapter is built.
		icons.recycle();
		backgrounds.recycle();
		adapter =  new AddStarCategoriesAdapter(getActivity(),cells);
		thegrid.setAdapter(adapter);
		thegrid.setOnItemClickListener(this);

		// Registers this fragment for search submits from the navigation bar; see onSearchSubmit.
		getNavigationActivity().setSearchlistener(this);
		getNavigationActivity().setHelpMmenuTarget("http://help.app.example/#les-stars");

		getNavigationActivity().setTitle(getSavedTitle());
		getNavigationActivity().setSubtitle("Personnalités");


		// Fetches per-category counts without a progress indicator, because both progress
		// callbacks are empty; the grid can be used before the reply arrives.
		new WebServiceAsyncTask(new WebServiceDelegate(){

			@Override
			public void showProgressDialog() {
			}

			@Override
			public void receive(WebServiceResult result) {
				if(result.isStatusOK()){
					// count key -> position of the matching cell in the grid
					HashMap<String,Integer> dico = new HashMap<String,Integer>();
					dico.put("nb_politique", 6);
					dico.put("nb_business", 8);
					dico.put("nb_art", 11);
					dico.put("nb_religions", 3);
					dico.put("nb_sciences", 10);
					dico.put("nb_sports", 1);
					dico.put("nb_media", 4);
					dico.put("nb_cinema", 5);
					dico.put("nb_people", 2);
					dico.put("nb_musique", 9);
					dico.put("nb_humoriste", 7);


					JSONObject json = result.getQuery(); 

					// Example: the value under nb_sports goes to the cell at adapter position 1.
					// getItem works by position, so this map has to match the order of the
					// category array.
					for(Map.Entry<String, Integer> e : dico.entrySet()){
						int i = e.getValue();
						try {
							AddStarCategoriesCell addStarCategoriesCell = (AddStarCategoriesCell) adapter.getItem(i);
							// Puts the count in front of the existing number text rather than
							// replacing it. Cells are rebuilt in every onCreateView, so each fetch
							// starts from an empty number. A key absent from the JSON leaves only
							// that cell unchanged.
							addStarCategoriesCell.setNumber(json.getInt(e.getKey()) + addStarCategoriesCell.getNumber());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// One refresh after all entries, so the grid redraws once with every count
					// that was found.
					adapter.notifyDataSetChanged();
				}
				else{
					// On a failed status no count is written, and the cells keep the number they
					// were built with.
					Utils.ToastActivity(getActivity(),result.getErrorMessage(getNavigationActivity()));
				}
			}

			@Override
			public void hideProgressDialog() {
			}
		},WebServiceStars.countCategories()).execute();

		return view;
	}

	@Override
	public void onSearchChange(String word) {

	}

	/**
	 * Switches the web-service base using the typed word, then opens a name search. Category 0
	 * only matters if the word is empty, in which case the top stars list opens.
	 */
	@Override
	public void onSearchSubmit(String word) {
		WebServiceManager.getInstance().changeBase(getActivity(),word); 
		startAddStarList(0,word);
	}

	/**
	 * A non-empty search takes priority over the category. With no search, category 0 opens the
	 * top stars list and any other value opens that category's list. Example: (5, null) looks up
	 * category "5" and loads its stars, while (0, "") opens TopStarsFragment.
	 */
	private void startAddStarList(int category,String search) {
		Fragment fragment = null;

		if(search != null && ! search.equals("")){
			StarsListCategoryFragment listFragment = new StarsListCategoryFragment();
			listFragment.setWebServiceCall(WebServiceStars.getStarByName(search, OnAirApplication.getAccount(getActivity()).getUser().getIdMember()));
			getNavigationActivity().setSortMenuListener(null, null);
			fragment = listFragment;
		}
		else if(category == 0){
			fragment = new TopStarsFragment();
		}
		else if(category != 0){
			StarsListCategoryFragment listFragment = new StarsListCategoryFragment();
			// The int is turned into the string id that getCategoryById expects. The same category
			// is also stored on the fragment for its subtitle.
			listFragment.setWebServiceCall(WebServiceStars.getStarByCategory(Category.getCategoryById(""+category), null));
			listFragment.setCategory(Category.getCategoryById(""+category));
			fragment = listFragment;
		}

		// Nothing is shown when the host is not a NavigationActivity.
		if(getActivity() instanceof NavigationActivity  && fragment != null) {
			NavigationActivity nav = (NavigationActivity)getActivity();
			nav.startStackedFragment(fragment);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		final AddStarCategoriesCell aCell = (AddStarCategoriesCell) parent.getItemAtPosition(position);

		// A network counts as linked only when its id is non-null, non-empty and not the literal
		// text "null"; otherwise the user is asked to link the account first.
		if(aCell.getCategory() == FACEBOOK_CAT){		
			if(aCell.getCategory() == FACEBOOK_CAT && OnAirApplication.getAccount(getActivity()).user.facebook_id !=null 
					&& ! OnAirApplication.getAccount(getActivity()).user.facebook_id.equals("")
					&& ! OnAirApplication.getAccount(getActivity()).user.facebook_id.equals("null")){
				addStars(aCell,"Facebook");
			}
			else {
				connect(aCell,"Facebook");
			}
		}
		else if(aCell.getCategory() == TWITTER_CAT){
			if(aCell.getCategory() == TWITTER_CAT && OnAirApplication.getAccount(getActivity()).user.twitter_id != null 
					&& ! OnAirApplication.getAccount(getActivity()).user.twitter_id.equals("")
					&& ! OnAirApplication.getAccount(getActivity()).user.twitter_id.equals("null")){
				addStars(aCell,"Twitter");
			}
			else {
				connect(aCell,"Twitter");
			}
		}
		else
		{
			// Every other cell carries a category number from the resource array, so it opens that
			// category's list.
			startAddStarList(aCell.getCategory(),null);
		}
	}

	/**
	 * Asks whether to link the given network. Yes on the Facebook cell opens the Facebook linking
	 * screen, and yes on any other cell, here Twitter, opens the generic one.
	 */
	private void connect(final AddStarCategoriesCell aCell, String app) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The network name is set as a placeholder message so the dialog gets a message view.
		// After show(), that view is looked up, its text is replaced with the full prompt, and it
		// is centered.
		builder.setTitle("Attention")
		.setMessage(app)
		.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				if(aCell.getCategory() == FACEBOOK_CAT){
					Intent i = new Intent(getActivity(),RattachementCompteFacebookActivity.class);
					startActivity(i);
				}
				else{
					Intent i = new Intent(getActivity(),RattachementCompteActivity.class);
					startActivity(i);				
				}
			}
		})
		.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alertDialog = builder.show();
		TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
		messageText.setText("Pour voir les personnalités que vous suivez sur "+app+" et vous abonner, vous devez rattacher votre compte onAir à votre compte "+app+". Cette action est simple et rapide. Souhaitez-vous rattacher votre compte "+app+" maintenant ?");
		messageText.setGravity(Gravity.CENTER);
		alertDialog.show();
	}

	/**
	 * Requests suggested stars from the chosen network using the stored token and member id; the
	 * Twitter call also needs the secret.
	 */
	private void addStars(AddStarCategoriesCell aCell, final String app) {

		WebServiceCall wsCall =  null;
		if(aCell.getCategory() == FACEBOOK_CAT){

			wsCall = WebServiceStars.getSuggestionFacebook(OnAirApplication.getAccount(getActivity()).user.getFacebook_token(),
					OnAirApplication.getAccount(getActivity()).getUser().getIdMember()
					);
		}
		else {
			wsCall = WebServiceStars.getSuggestionTwitter(OnAirApplication.getAccount(getActivity()).user.getTwitter_token(),
					OnAirApplication.getAccount(getActivity()).user.getTwitter_secret(),
					OnAirApplication.getAccount(getActivity()).getUser().getIdMember()
					);
		}

		// Unlike the count request, this one shows a progress indicator while it runs.
		new WebServiceAsyncTask(new WebServiceDelegate(){

			@Override
			public void showProgressDialog() {
				Utils.showProgress(getActivity());
			}

			@Override
			public void receive(WebServiceResult result) {
				// A failed status shows nothing. A successful but empty list gets an informational
				// dialog instead of the suggestion popup.
				if(result.isStatusOK()){
					List<Star> stars = WebServiceStars.starListFromJSON(result.getQuery(), null);
					if(stars.size()>0){
						showPopUpSuggestion(stars);
					}
					else{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(app)
						.setMessage("Chouette, On dirait que vous êtes déjà abonné à toutes les personnalités que vous suivez sur "+app+" !")
						.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						AlertDialog alertDialog = builder.show();
						TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						alertDialog.show();
					}
				}
			}

			@Override
			public void hideProgressDialog() {
				Utils.hideProgress(getActivity());
			}
		},wsCall).execute(); 
	}

	/**
	 * Shows the suggested stars in a dialog sorted alphabetically, with an OK button that only
	 * closes it and an add-all button that follows the listed stars.
	 */
	private void showPopUpSuggestion(final List<Star> stars) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());	
		builder.setView(getActivity().getLayoutInflater().inflate(R.layout.popup_suggestion, null));
		final AlertDialog suggestDialog = builder.create();
		// The dialog is shown before the lookups below because its custom view is attached to the
		// dialog window only once the dialog is created.
		suggestDialog.show();

		Button button = (Button) suggestDialog.findViewById(R.id.star_detail_popup_buttonok);
		button.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View v) {
				suggestDialog.dismiss();               
			}
		});	
		
		final StarsListSuggest suggest = (StarsListSuggest) suggestDialog.findViewById(R.id.star_detail_popup_listview);
		suggest.init(getActivity());
		final StarsListSuggest.StarListSuggestAdapter adapter = (StarsListSuggest.StarListSuggestAdapter) suggest.getAdapter();
		suggest.setSort(NavigationActivity.SORT_ALPHA);
		suggest.setNbResultsTotal(stars.size());
		suggest.addEntities(stars);
				
		final Button buttonaddall = (Button) suggestDialog.findViewById(R.id.star_detail_popup_buttonadd);
		buttonaddall.setOnClickListener(new View.OnClickListener() {           
			public void onClick(View v) {	
				//on va ajouter comme un grand toutes les stars dans la liste
				List<Star> stars = adapter.getData();
				
				// Stars are read from the adapter at click time, not from the method argument that
				// the local variable shadows. The dialog closes only when the follow call
				// succeeds; on failure it stays open.
				new WebServiceAsyncTask(new WebServiceDelegate(){			
					@Override
					public void showProgressDialog() {
						Utils.showProgress(getActivity());
					}

					@Override
					public void receive(WebServiceResult result) {
						if(result.isStatusOK()){
							suggestDialog.dismiss();               
						}					
					}

					@Override
					public void hideProgressDialog() {
						Utils.hideProgress(getActivity());
					}

				},WebServiceStars.followListStar(stars, OnAirApplication.getAccount(getActivity()).getUser().getIdMember())).execute();

			}
		});	

	}
}
