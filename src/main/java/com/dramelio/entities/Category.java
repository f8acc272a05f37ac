/*
 * Lists star categories, each with a numeric string id, a French display label and a code.
 * getCategoryById scans values() for an exact id match and returns null when none matches.
 * toString returns the id, not the constant name.
 */
package com.dramelio.entities;

public enum Category implements BasicEnum {

	politique("1", "Politique", "politique"),
	business("2", "Business", "business"),
	art("3", "Art et littérature", "art"),
	religion("4", "Religions", "religion"),
	science("5", "Sciences et nature", "science"),
	sport("6", "Sports", "sport"),
	media("7", "Média", "media"),
	cinema("8", "Cinéma, Théâtre", "cinema"),
	people("9", "People", "people"),
	musique("10", "Musique", "musique"),
	humour("11", "Humoriste", "humour");
	
	private String id;
	private String libelle;
	private String code;
	
	Category(String id, String libelle, String code) {
		this.id = id;
		this.libelle = libelle;
		this.code = code;
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Returns name(), which equals the code passed to every constant.
	 */
	public String getCode() {
		return name();
	}
	
	public String getLibelle() {
		return libelle;
	}
	
	public static Category getCategoryById(String id) {
		Category cat = null;
		for (Category c : Category.values()) {
			if (c.id.equals(id)) {
				cat = c;
				break;
			}
		}
		return (cat);
	}

    public String toString() {
        return id;
    }
}
