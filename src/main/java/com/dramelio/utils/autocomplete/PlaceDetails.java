package com.dramelio.utils.autocomplete;

/**
 * Gson model of a Google Places details answer (field names are the JSON names). lat and lng
 * are read as text, since they are sent on to the server as strings.
 */
public class PlaceDetails {

	public Result result;

	public static class Result {
		public String formatted_address;
		public AddressComponent[] address_components;
		public Geometry geometry;

		/**
		 * long_name of the first address component having this type (e.g. "locality",
		 * "administrative_area_level_2", "administrative_area_level_1", "country"), or null.
		 */
		public String getArea(String type) {
			if (address_components != null) {
				for (AddressComponent component : address_components) {
					if (component.types != null) {
						for (String t : component.types) {
							if (t.equals(type)) {
								return component.long_name;
							}
						}
					}
				}
			}
			return null;
		}
	}

	public static class AddressComponent {
		public String long_name;
		public String short_name;
		public String[] types;
	}

	public static class Geometry {
		public Location location;
	}

	public static class Location {
		public String lat;
		public String lng;
	}
}
