package com.dramelio.webservice;

import org.apache.http.client.methods.HttpPost;

/**
 * One web service request: the path after index.php (e.g. "/member/login") and the JSON body.
 * Subclasses may override customizeHttpPost to change the request (e.g. a multipart body).
 */
public class WebServiceCall {

	private String url;
	private MyJSONObject urlPostParams;

	public WebServiceCall(String url, MyJSONObject urlPostParams) {
		this.url = url;
		this.urlPostParams = urlPostParams;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public MyJSONObject getUrlPostParams() {
		return urlPostParams;
	}

	/**
	 * Called by WebServiceManager once the default headers and JSON body are set. The returned
	 * request is the one sent. By default the request is kept as it is.
	 */
	public HttpPost customizeHttpPost(HttpPost httpPost, MyJSONObject urlPostParams) {
		return httpPost;
	}
}
