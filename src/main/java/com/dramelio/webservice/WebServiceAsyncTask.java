/*
 * Runs one request: progress shown on the main thread, the POST sent through WebServiceManager in
 * the background, then progress hidden and the result delivered. Network failures come back as
 * error results, not exceptions.
 */
package com.dramelio.webservice;

import android.os.AsyncTask;

/**
 * Sends a WebServiceCall off the main thread and hands the result to its delegate.
 */
public class WebServiceAsyncTask extends AsyncTask<Void, Void, WebServiceResult> {

	private WebServiceDelegate delegate;
	private WebServiceCall call;

	public WebServiceAsyncTask(WebServiceDelegate delegate, WebServiceCall call) {
		this.delegate = delegate;
		this.call = call;
	}

	@Override
	protected void onPreExecute() {
		// The delegate must be non-null; it is used here before any request is sent.
		delegate.showProgressDialog();
	}

	@Override
	protected WebServiceResult doInBackground(Void... params) {
		return WebServiceManager.getInstance().sendPostRequest(call, this);
	}

	@Override
	protected void onPostExecute(WebServiceResult result) {
		// The dialog is hidden before receive, so a dialog opened in receive is not closed by this
		// call.
		delegate.hideProgressDialog();
		delegate.receive(result);
	}
}
