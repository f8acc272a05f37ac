/*
 * Callback interface invoked when a filter action is clicked.
 */
package com.dramelio.ihm.navigation;

public interface OnFilterListener {
    public void OnFilterClick();
}
