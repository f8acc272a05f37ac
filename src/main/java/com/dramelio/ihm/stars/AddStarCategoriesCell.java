package com.dramelio.ihm.stars;

/**
 * One cell of the star categories grid. number is text: it starts empty and the server count is
 * prepended to it, and an empty number shows no count.
 */
public class AddStarCategoriesCell {

	/**
	 * Colour or drawable resource used as the cell background.
	 */
	private int background;
	private String number;
	private String title;
	private int idIcon;
	/**
	 * Category id sent to the server, or a negative value for the Facebook and Twitter cells.
	 */
	private int category;

	public AddStarCategoriesCell(int background, String number, String title, int idIcon, int category) {
		this.background = background;
		this.number = number;
		this.title = title;
		this.idIcon = idIcon;
		this.category = category;
	}

	public int getbackground() {
		return background;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getTitle() {
		return title;
	}

	public int getIdIcon() {
		return idIcon;
	}

	public int getCategory() {
		return category;
	}
}
