package com.dramelio.webservice;

/**
 * Receives the result of a WebServiceAsyncTask. All three methods run on the main thread:
 * showProgressDialog before the request, then hideProgressDialog and receive after it.
 */
public interface WebServiceDelegate {

	void receive(WebServiceResult result);

	void showProgressDialog();

	void hideProgressDialog();
}
