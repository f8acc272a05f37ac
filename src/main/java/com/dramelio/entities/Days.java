/*
 * Maps French weekday names to ids from "1" for Lundi to "7" for Dimanche. getLocalizableDay
 * returns the constant name for an id, and any id other than "1" to "6" yields Dimanche, so "9"
 * gives "Dimanche".
 */
package com.dramelio.entities;

public enum Days implements BasicEnum {

	Lundi("1"),
	Mardi("2"),
	Mercredi("3"),
	Jeudi("4"),
	Vendredi("5"),
	Samedi("6"),
	Dimanche("7");
	
	private String id;
	
	Days(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public String getLibelle() {
		return name();
	}
	
	public static String getLocalizableDay(String day)
	{
		String dayString =
				(day.equals("1"))?Lundi.toString():(day.equals("2"))?Mardi.toString():(day.equals("3"))?Mercredi.toString():(day.equals("4"))?
						Jeudi.toString():(day.equals("5"))?Vendredi.toString():(day.equals("6"))?Samedi.toString():Dimanche.toString();
		return dayString;
	}

}
