/*
 * Callback interface invoked when an edit action is clicked.
 */
package com.dramelio.ihm.navigation;

public interface OnEditListener {
    public void OnEditClick();
}
