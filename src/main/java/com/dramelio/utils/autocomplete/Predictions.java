package com.dramelio.utils.autocomplete;

import java.util.List;

/**
 * Gson model of a Google Places autocomplete answer.
 */
public class Predictions {

	private List<Prediction> predictions;

	public List<Prediction> getPredictions() {
		return predictions;
	}

	public static class Prediction {
		public String description;
		public String place_id;
	}
}
