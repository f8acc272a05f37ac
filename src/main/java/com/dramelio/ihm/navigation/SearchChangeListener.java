/*
 * Callback interface notified as a search query changes and when it is submitted.
 */
package com.dramelio.ihm.navigation;

public interface SearchChangeListener {

    public void onSearchChange(String query);
    public void onSearchSubmit(String query);
}
