package com.dramelio.webservice;

/**
 * Delegate of a paged list call: the parser also reports the total number of results.
 */
public interface WebServiceListDelegate extends WebServiceDelegate {

	void setNumberOfResults(int number);
}
