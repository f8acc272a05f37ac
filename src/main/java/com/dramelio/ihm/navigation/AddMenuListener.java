/*
 * Callback interface for a click on an add action.
 */
package com.dramelio.ihm.navigation;

public interface AddMenuListener {
    public void onClickAdd();
}
