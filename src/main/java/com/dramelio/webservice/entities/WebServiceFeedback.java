/*
 * Builds `WebServiceCall` requests for the feedback endpoints from the values of a `CustomForm`,
 * plus calls that mark a notification as read and log a tracking action. The update builders reuse
 * the matching add builder, then point the call at the update URL and add the record id through
 * `getUrlPostParams`. `addProgram` rewrites begin and end times before sending them.
 * `notificationRead` and `addTracking` read the token and member id from the account stored in
 * `OnAirApplication`, so an account with a user must exist when they run.
 */
package com.dramelio.webservice.entities;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dramelio.OnAirApplication;
import com.dramelio.ihm.CustomForm;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceManager;

import java.util.Locale;
import java.util.Set;

public class WebServiceFeedback {
	/**
	 * Prefix for the star, program and media feedback paths. The notification and tracking calls
	 * use their own full paths.
	 */
	private static final String domain = "/feedback/";

	private static final String updateStar = "updateStar";
	private static final String addStar = "addStar";
	private static final String addProgram = "addProgram";
	private static final String updateProgram = "updateProgram";
	private static final String addMedia = "addMedia";

	/**
	 * Sends the user id, the comment and every form field by its key.
	 */
	public static final WebServiceCall addStar(int id_user, CustomForm form, String comment) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", id_user);
		urlPostParams.put("comment", comment);
		
		Set<String> keys = form.keySet();
		// Form keys are put after id_user and comment, so a form field with either name
		// overwrites it.
		for (String key : keys){
			
			// Sends each form entry's `getValue()`, so every key in the form must map to an entry.
			urlPostParams.put(key, form.get(key).getValue());
		}
		
		return new WebServiceCall(domain + addStar, urlPostParams);
	}
	
	/**
	 * `id_star` is put after the form fields, so it replaces any form field of that name. The URL
	 * is swapped from addStar to updateStar after the params are built.
	 */
	public static final WebServiceCall updateStar(int id_user, CustomForm form, String idStar, String comment) {
		WebServiceCall call = addStar(id_user, form, comment);
		call.setUrl(domain + updateStar);
		
		call.getUrlPostParams().put("id_star", idStar);
		return call;
	}
	
	/**
	 * `addProgram` takes `idMedia` before the form, unlike this method's own parameter order.
	 * `id_program` is added last, so it wins over a form field with the same key.
	 */
	public static final WebServiceCall updateProgram(int id_user, CustomForm form, String idMedia, String idProgram, String comment) {
		WebServiceCall call = addProgram(id_user, idMedia, form, comment);
		call.setUrl(domain + updateProgram);
		
		call.getUrlPostParams().put("id_program", idProgram);
		return call;
	}
	
	/**
	 * Same params as `addStar`, sent to the addMedia endpoint.
	 */
	public static final WebServiceCall addMedia(int id_user, CustomForm form, String comment) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		
		urlPostParams.put("id_user", id_user);
		urlPostParams.put("comment", comment);
		
		Set<String> keys = form.keySet();
		for (String key : keys){
			String value = form.get(key).getValue();
			urlPostParams.put(key, value);
		}
		return new WebServiceCall(domain + addMedia, urlPostParams);
	}

	public static final WebServiceCall addProgram(int id_user, String id_media, CustomForm form, String comment) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		
		urlPostParams.put("id_user", id_user);
		urlPostParams.put("id_media", id_media);
		urlPostParams.put("comment", comment);
		
		Set<String> keys = form.keySet();
		for (String key : keys){
			String value = form.get(key).getValue();
			
			// Keys are matched ignoring case. Every colon is replaced, so "20:30" is sent as
			// "20H30".
			if(key.equalsIgnoreCase("begin") || key.equalsIgnoreCase("end")) {
				value = value.replace(":", "H");
			}
			urlPostParams.put(key, value);
		}
		return new WebServiceCall(domain + addProgram, urlPostParams);
	}




	/**
	 * Sends the account token, the member id and the notification id to mark that notification as
	 * read.
	 */
	public static final WebServiceCall notificationRead(Context context, int id_notification) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("apikey", "YOUR_API_KEY");
		urlPostParams.put("token", OnAirApplication.getAccount(context).getToken());
		urlPostParams.put("id_member", OnAirApplication.getAccount(context).getUser().getIdMember());

		urlPostParams.put("id_notification", id_notification);
		return new WebServiceCall("/notification/read", urlPostParams);
	}

	public static final WebServiceCall addTracking(Context context, int id_action) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();
		urlPostParams.put("apikey", "YOUR_API_KEY");
		urlPostParams.put("token", OnAirApplication.getAccount(context).getToken());

		urlPostParams.put("id_user", OnAirApplication.getAccount(context).getUser().getIdMember());

		// If the package lookup fails, the error is printed and `app_version` is left out, but the
		// call is still returned.
		String pkg = context.getPackageName();
		try {
			String version = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
			urlPostParams.put("app_version", version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This is the language's display name in the default locale, such as "English", not a code
		// like "en".
		urlPostParams.put("lang", Locale.getDefault().getDisplayLanguage());
		urlPostParams.put("platform", 2);
		urlPostParams.put("id_action", id_action);

		return new WebServiceCall("/tracking/addTracking", urlPostParams);
	}
	
}
