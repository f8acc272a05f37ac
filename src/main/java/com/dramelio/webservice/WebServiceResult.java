/*
 * Holds the outcome of a web service call: either a local failure built from a message or a string
 * resource, or a server answer parsed from JSON. The answer constructor starts from a KO state
 * with error "E099" and method "unknown", then overwrites these from the JSON. query and datas are
 * parsed only when the status is OK. getErrorMessage maps error and method to a string resource
 * name and falls back to the raw error text.
 */
package com.dramelio.webservice;

import android.content.Context;

import com.dramelio.utils.Log;

import org.json.JSONException;

/**
 * Result from a webservice call (http post).
 * The webservice returns a string formated with JSON format.
 */
public class WebServiceResult {

	/**
	 * JSON keys of the server answer; toJSON writes the same keys back.
	 */
	private static String RET_STATUS = "status";
	private static String RET_ERROR = "error";
	private static String RET_QUERY = "query";
	private static String RET_DATA = "datas";
	private static String RET_METHOD = "method";
	
	private static String RET_STATUS_OK = "OK";
	private static String RET_STATUS_KO = "KO";
	
	private String status;
	private String error;
	private String message;
	private String method;
	
	private MyJSONObject query;
	private MyJSONObject datas;
	
	/**
	 * Zero means no resource has been chosen yet; getErrorMessage looks one up and caches it here.
	 */
	private int errorResId;
	
	private String answer;
	
	/**
	 * An error given by a string resource.
	 * @param errorResId
	 * @param method
	 */
	public WebServiceResult(int errorResId, String method) {
		// error stays null, but getErrorMessage uses the non-zero resource id directly.
		this.status = RET_STATUS_KO;
		this.method = method;
		this.errorResId = errorResId;
		this.query = null;
		this.datas = null;
	}
	
	/**
	 * A simple error message.
	 * @param error
	 * @param method
	 */
	public WebServiceResult(String error, String method) {
		this.status = RET_STATUS_KO;
		this.error = error;
		this.method = method;
		this.query = null;
		this.datas = null;
	}
	
	/**
	 * If the answer is not valid JSON, the constructor returns right after initError, so the
	 * result is KO/E099/unknown with the raw answer kept.
	 */
	public WebServiceResult(String answer) {
		initError();
		
		this.answer = answer;
		
		MyJSONObject result;
		try {
			result = new MyJSONObject(answer);
			this.message = result.optString("message");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("request reponse", answer);
			return;
		}
		
		status = result.getString(RET_STATUS);
		error = result.getString(RET_ERROR);
		
		if (isStatusOK()) {
			String query = result.getString(RET_QUERY);
			String datas = result.getString(RET_DATA);
			
			if (query != null) {
				try {
					this.query = new MyJSONObject(query);
				} catch (JSONException e) {
					// A malformed nested object sets E099 while the status stays OK.
					error = "E099";
				}
			}
			
			if (datas != null) {
				try {
					this.datas = new MyJSONObject(datas);
				} catch (JSONException e) {
					error = "E099";
				}
			}
		}
		
		// Read last, so the method is set for both OK and KO answers.
		method = result.getString(RET_METHOD);
	}
	
	private void initError() {
		this.status = RET_STATUS_KO;
		this.error = "E099";
		this.query = null;
		this.datas = null;
		this.method = "unknown";
	}
	
	public boolean isStatusOK() {
		// Compared without case, so "ok" counts; a null status is not OK.
		return (status != null && status.equalsIgnoreCase(RET_STATUS_OK));
	}
	
	public String getError() {
		return error;
	}
	
	/**
	 * Tries "error_<error>_<method>" and then "error_<error>", both lowercased; e.g. error "E12"
	 * with method "login" looks up error_e12_login, then error_e12. If neither exists, the raw
	 * code is returned.
	 */
	public String getErrorMessage(Context context) {
		if (errorResId == 0) {
			String errCode = "error_" + error + "_" + method;
			errCode = errCode.toLowerCase();
			errorResId = context.getResources().getIdentifier(errCode, "string", context.getPackageName());
		}
		if (errorResId == 0) {
			String errCode = "error_" + error;
			errCode = errCode.toLowerCase();
			errorResId = context.getResources().getIdentifier(errCode, "string", context.getPackageName());
		}
		
		String errorStr = error;
		if (errorResId > 0) {
			errorStr = context.getResources().getString(errorResId);
		}
		
		return errorStr;
	}
	
	public MyJSONObject getQuery() {
		return query;
	}

	public MyJSONObject getDatas() {
		return datas;
	}
	
	public String getMethod() {
		return method;
	}
	
	public String getMessage() {
		return message;
	}
	
	/**
	 * Only status, error, query and method are written; datas, message and answer are left out.
	 */
	public MyJSONObject toJSON() {
		MyJSONObject obj = new MyJSONObject();
		obj.put(RET_STATUS, status);
		obj.put(RET_ERROR, error);
		obj.put(RET_QUERY, query);
		obj.put(RET_METHOD, method);
		return obj;
	}

	public String getAnswer() {
		return answer;
	}
	
}
