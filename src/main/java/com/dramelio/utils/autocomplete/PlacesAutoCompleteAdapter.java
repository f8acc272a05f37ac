package com.dramelio.utils.autocomplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * Suggestions of Google places for an AutoCompleteTextView. The text shown is the prediction
 * description; getPlaceId gives back the place id of a shown description.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	/**
	 * Only cities are suggested when set.
	 */
	public boolean cityOnly;

	private List<String> resultList = new ArrayList<String>();

	/**
	 * place_id of every description suggested so far.
	 */
	private final Map<String, String> placeIds = new HashMap<String, String>();

	private final Filter filter = new Filter() {

		/**
		 * Runs on the filter thread, so the request is made synchronously.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() > 0) {
				List<Predictions.Prediction> predictions = autocomplete(constraint.toString());
				results.values = predictions;
				results.count = predictions.size();
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results != null && results.count > 0) {
				List<String> descriptions = new ArrayList<String>();
				for (Predictions.Prediction prediction : (List<Predictions.Prediction>) results.values) {
					descriptions.add(prediction.description);
					synchronized (placeIds) {
						placeIds.put(prediction.description, prediction.place_id);
					}
				}
				resultList = descriptions;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	};

	public PlacesAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
	}

	@Override
	public int getCount() {
		return resultList.size();
	}

	@Override
	public String getItem(int position) {
		return resultList.get(position);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	/**
	 * place_id of a suggestion with exactly this description, or null.
	 */
	public String getPlaceId(String description) {
		synchronized (placeIds) {
			return placeIds.get(description);
		}
	}

	/**
	 * Predictions for input; empty on a network error or an answer without predictions.
	 */
	private List<Predictions.Prediction> autocomplete(String input) {
		List<Predictions.Prediction> list = new ArrayList<Predictions.Prediction>();
		try {
			Response<Predictions> response = RetroFitGoogle.getService()
					.getAutocompleteQuery(input, cityOnly ? "(cities)" : null).execute();
			Predictions body = response.body();
			if (body != null && body.getPredictions() != null) {
				for (Predictions.Prediction prediction : body.getPredictions()) {
					if (prediction.description != null) {
						list.add(prediction);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
}
