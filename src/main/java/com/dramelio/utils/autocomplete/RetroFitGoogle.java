package com.dramelio.utils.autocomplete;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Google Places web service (autocomplete and details) through Retrofit. The base URL is the
 * system property onair.places.root.
 */
public class RetroFitGoogle {

	public static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";

	private static final String DEFAULT_ROOT = "https://maps.googleapis.com/maps/api/place/";

	private static GooglePlacesService service;
	private static String serviceRoot;

	/**
	 * The service is built once per base URL.
	 */
	public static synchronized GooglePlacesService getService() {
		String root = System.getProperty("onair.places.root", DEFAULT_ROOT);
		if (service == null || !root.equals(serviceRoot)) {
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(root)
					.client(new OkHttpClient())
					.addConverterFactory(GsonConverterFactory.create())
					.build();
			service = retrofit.create(GooglePlacesService.class);
			serviceRoot = root;
		}
		return service;
	}

	public interface GooglePlacesService {

		@GET("details/json?key=" + PLACES_API_KEY)
		Call<PlaceDetails> getPlaceDetails(@Query("placeid") String placeId);

		@GET("autocomplete/json?key=" + PLACES_API_KEY)
		Call<Predictions> getAutocompleteQuery(@Query("input") String input);

		/**
		 * types "(cities)" limits the answer to cities; a null types is left out.
		 */
		@GET("autocomplete/json?key=" + PLACES_API_KEY)
		Call<Predictions> getAutocompleteQuery(@Query("input") String input, @Query("types") String types);
	}
}
