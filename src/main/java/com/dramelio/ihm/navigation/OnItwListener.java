/*
 * Callback interface whose single method, OnItwClick, reacts to a click.
 */
package com.dramelio.ihm.navigation;

public interface OnItwListener {
    public void OnItwClick();
}
