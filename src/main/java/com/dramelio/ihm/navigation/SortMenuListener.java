/*
 * Callback interface with one method for each sort choice: date, popularity, alphabetic and
 * actuality.
 */
package com.dramelio.ihm.navigation;

public interface SortMenuListener {
    public void onClickSortDate();
    public void onClickSortPopularity();
    public void onClickSortAlphabetic();
    public void onClickSortActuality();
}
