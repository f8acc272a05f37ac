package com.dramelio.ihm.postalert.suggest;

/**
 * Row type of SuggestAdapter, which builds no row view; it carries no data.
 */
public class SuggestCell {
}
