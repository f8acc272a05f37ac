/*
 * Plain data holder for a place's name, address, city and coordinates, all kept as public strings.
 */
package com.dramelio.entities;

public class Place {
	public String address;
	public String latitude;
	public String longitude;
	public String name;
	public String GooglePlaceID;
	public String city;
	public String latlng;
}
