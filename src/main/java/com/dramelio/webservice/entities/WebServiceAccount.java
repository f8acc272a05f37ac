/*
 * Builds `WebServiceCall` requests for the member endpoints. Each static method fills a fresh
 * params object from `WebServiceManager.getNewJsonParams()` and pairs it with a path made of
 * `domain` plus the endpoint name. `login` and `checkToken` add the same block of device fields,
 * built from the Android ID, `getDeviceName` and the OS release. When `updateUser` and `signin`
 * receive image bytes, they return an anonymous subclass instead. Its `customizeHttpPost` turns
 * the params into a multipart form with the JPEG attached and clears the member image cache. The
 * methods only assemble calls and send nothing themselves.
 */
package com.dramelio.webservice.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dramelio.OnAirApplication;
import com.dramelio.entities.Account;
import com.dramelio.entities.Member;
import com.dramelio.utils.images.ImageLoaderMember;
import com.dramelio.webservice.MyJSONObject;
import com.dramelio.webservice.WebServiceCall;
import com.dramelio.webservice.WebServiceManager;

import java.util.Iterator;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MIME;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;

public class WebServiceAccount {
	/**
	 * Prefix joined to each endpoint name below, so for example `domain + login` gives
	 * "/member/login".
	 */
	private static String domain = "/member/";

	private static final String login = "login";

	private static final String updateUser = "updateUser";

	private static final String attachFacebook = "attachFacebook";
	private static final String detachFacebook = "detachFacebook";
	private static final String attachTwitter = "attachTwitter";
	private static final String detachTwitter = "detachTwitter";

	private static final String checkToken = "checkToken";

	/**
	 * Unlike the other endpoint names this one is public, so it can be read from outside the
	 * class.
	 */
	public static final String signin = "signin";

	private static final String forgotPass = "forgotPass";
	private static final String logout = "logout";

	/**
	 * Sends only the member id plus the device block that `login` also sends. The lint suppression
	 * silences API-level warnings for the calls inside.
	 */
	@SuppressLint("NewApi")
	public static WebServiceCall checkToken(final Member user, final Context context) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", user.getIdMember());

		urlPostParams.put("pushbadge", "enabled");
		urlPostParams.put("pushsound", "enabled");
		urlPostParams.put("pushalert", "enabled");
		// Reads `ANDROID_ID` through the given context's content resolver, so `context` must be
		// non-null.
		urlPostParams.put("deviceuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		urlPostParams.put("devicemodel", getDeviceName());
		urlPostParams.put("deviceversion", Build.VERSION.RELEASE);
		urlPostParams.put("devicename", "");

		return new WebServiceCall(domain + checkToken, urlPostParams);
	}

	/**
	 * Avoids repeating the brand when the model already contains it. For manufacturer "samsung"
	 * and model "SM-G900F" the result is "Samsung SM-G900F". For "LGE" and "LGE Nexus" it is just
	 * "LGE Nexus". The `startsWith` test is case-sensitive, so "samsung" does not match a model
	 * starting with "Samsung".
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}


	/**
	 * Returns "" for null or empty input. Only the first character is upper-cased and the rest is
	 * kept as is, so "motorola" becomes "Motorola" and "HTC" is returned unchanged.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}


	/**
	 * Rebuilds the credentials from the stored account: the user's email, the stored MD5 password
	 * and the Facebook and Twitter tokens, then delegates to the full overload. If the account has
	 * no user, `user.getEmail()` throws a `NullPointerException`.
	 */
	public static WebServiceCall login(final Context context) {
		Account myAccount = OnAirApplication.getAccount(context);

		Member user = OnAirApplication.getAccount(context).getUser();

			return login(user.getEmail(), myAccount.getPasswordMD5(), myAccount.getFacebookToken(), myAccount.getTwitter_token(), myAccount.getTwitter_secret(),context);

	}

	/**
	 * Every credential is put whether or not it is set. The password is sent exactly as passed,
	 * and the overload above passes the MD5 form.
	 */
	@SuppressLint("NewApi")
	public static WebServiceCall login(final String mail, final String pass, String fbToken, String twitterToken,
			String twitterSecret, final Context context) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("email", mail);
		urlPostParams.put("password", pass);
		urlPostParams.put("fb_token", fbToken);
		urlPostParams.put("twitter_token", twitterToken);
		urlPostParams.put("twitter_secret", twitterSecret);

		urlPostParams.put("pushbadge", "enabled");
		urlPostParams.put("pushsound", "enabled");
		urlPostParams.put("pushalert", "enabled");
		urlPostParams.put("deviceuid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		urlPostParams.put("devicemodel", getDeviceName());
		urlPostParams.put("deviceversion", Build.VERSION.RELEASE);
		urlPostParams.put("devicename", "");

		return new WebServiceCall(domain + login, urlPostParams);
	}

	/**
	 * Sends the member's profile fields plus `newpassword`. A null `imageBytes` yields a plain
	 * call, and any other value yields a multipart call carrying the picture.
	 */
	public static WebServiceCall updateUser(final Member user, final String newpassword, final byte[] imageBytes,
			final Context context) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", user.getIdMember());
		urlPostParams.put("firstname", user.getFirstname());
		urlPostParams.put("lastname", user.getLastname());
		urlPostParams.put("password", newpassword);
		urlPostParams.put("email", user.getEmail());
		// A missing sex, or the literal string "null", is sent as an empty value.
		if(user.getSexe() == null || user.getSexe().equals("null"))urlPostParams.put("sexe", "");
		else urlPostParams.put("sexe", user.getSexe());
		urlPostParams.put("phone", user.getPhone());
		urlPostParams.put("description", user.getDescription());
		urlPostParams.put("birthday", user.getBirthday());
		urlPostParams.put("city", user.getCity());

		WebServiceCall call;
		if (imageBytes == null) {
			call = new WebServiceCall(domain + updateUser, urlPostParams);
		} else {
			call = new WebServiceCall(domain + updateUser, urlPostParams) {
				// Overrides how the POST is built so the params travel as a multipart form instead
				// of the default body.
				@SuppressWarnings("unchecked")
				@Override
				public HttpPost customizeHttpPost(HttpPost httpPost, MyJSONObject urlPostParams) {
					// Headers
					httpPost.setHeader("Accept", "application/json");

					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					// The same boundary string must be set on the builder and in the Content-type
					// header further down, or the server cannot split the parts.
					final String boundary = "--------------8882999919199922";

					builder.setBoundary(boundary);
					// `BROWSER_COMPATIBLE` mode writes parts the way web browsers do, with only a
					// Content-Disposition header on each text part.
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

					// Each param becomes a UTF-8 text part, and `getString` turns non-string
					// values such as `id_user` into text.
					Iterator<String> keys = urlPostParams.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						builder.addTextBody(key, urlPostParams.getString(key),
								ContentType.create("text/plain", MIME.UTF8_CHARSET));
					}
					// The picture goes in the "userfile" part, labelled as image/jpeg with the
					// file name profil.jpg.
					builder.addPart("userfile", new ByteArrayBody(imageBytes, ContentType.create("image/jpeg"),
							"profil.jpg"));

					httpPost.setEntity(builder.build());

					String contentType = "multipart/form-data;boundary=" + boundary;
					httpPost.setHeader("Content-type", contentType);

					// Drops cached member images so the new picture is fetched again rather than
					// served from cache. This runs while the request is being built, before any
					// response arrives.
					ImageLoaderMember imageLoader = ImageLoaderMember.getInstance(context);
					imageLoader.clearCache();

					return httpPost;
				}
			};
		}
		return call;
	}

	/**
	 * Links a Facebook token to the given user id.
	 */
	public static WebServiceCall attachFacebook(final String idUser, final String fbToken) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", idUser);
		urlPostParams.put("fb_token", fbToken);

		return new WebServiceCall(domain + attachFacebook, urlPostParams);
	}

	public static WebServiceCall detachFacebook(final String idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", idUser);

		return new WebServiceCall(domain + detachFacebook, urlPostParams);
	}

	/**
	 * Links a Twitter token and secret to the given user id.
	 */
	public static WebServiceCall attachTwitter(final String idUser, final String twitterToken, final String tokenSecret) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", idUser);
		urlPostParams.put("twitter_token", twitterToken);
		urlPostParams.put("twitter_secret", tokenSecret);

		return new WebServiceCall(domain + attachTwitter, urlPostParams);
	}

	public static WebServiceCall detachTwitter(final String idUser) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", idUser);

		return new WebServiceCall(domain + detachTwitter, urlPostParams);
	}

	/**
	 * Passes 0 as the Twitter id, which the full overload treats as "no Twitter id".
	 */
	public static WebServiceCall signin(final Member user, final String newpassword, final byte[] imageBytes, final Context context) {
		return signin(user, newpassword, 0, imageBytes, context);

	}

	/**
	 * Registers a new member with a pseudo. Unlike `updateUser`, it sends no `id_user`, sex or
	 * phone.
	 */
	public static WebServiceCall signin(final Member user, final String newpassword,final long twitterid, final byte[] imageBytes, final Context context) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("pseudo", user.getPseudo());
		urlPostParams.put("firstname", user.getFirstname());
		urlPostParams.put("lastname", user.getLastname());
		urlPostParams.put("password", newpassword);
		urlPostParams.put("email", user.getEmail());
		urlPostParams.put("description", user.getDescription());
		urlPostParams.put("birthday", user.getBirthday());
		urlPostParams.put("city", user.getCity());
		// Only a nonzero id is added. `put` with a long declares `JSONException`, which is printed
		// and swallowed, so the call is still built without `twitter_id`.
		if(twitterid != 0){
			try {
				urlPostParams.put("twitter_id", twitterid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}


		WebServiceCall call;
		if (imageBytes == null) {
			call = new WebServiceCall(domain + signin, urlPostParams);
		} else {
			// Uses the same multipart body, image part and cache clearing as `updateUser`.
			call = new WebServiceCall(domain + signin, urlPostParams) {
				@SuppressWarnings("unchecked")
				@Override
				public HttpPost customizeHttpPost(HttpPost httpPost, MyJSONObject urlPostParams) {
					// Headers
					httpPost.setHeader("Accept", "application/json");

					MultipartEntityBuilder builder = MultipartEntityBuilder.create();
					final String boundary = "--------------8882999919199922";

					builder.setBoundary(boundary);
					builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

					Iterator<String> keys = urlPostParams.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						builder.addTextBody(key, urlPostParams.getString(key),
								ContentType.create("text/plain", MIME.UTF8_CHARSET));
					}
					builder.addPart("userfile", new ByteArrayBody(imageBytes, ContentType.create("image/jpeg"),
							"profil.jpg"));

					httpPost.setEntity(builder.build());

					String contentType = "multipart/form-data;boundary=" + boundary;
					httpPost.setHeader("Content-type", contentType);

					ImageLoaderMember imageLoader = ImageLoaderMember.getInstance(context);
					imageLoader.clearCache();

					return httpPost;
				}
			};
		}
		return call;
	}

	/*
	 * WebServiceCall forgotPass(String:email);
	 */
	public static WebServiceCall forgotPass(final String mail) {
		// Asks the server to start a password reset for the given email.
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("email", mail);

		return new WebServiceCall(domain + forgotPass, urlPostParams);
	}

	/**
	 * Sends only the member id to end the session on the server.
	 */
	public static WebServiceCall logout(final Member user) {
		MyJSONObject urlPostParams = WebServiceManager.getNewJsonParams();

		urlPostParams.put("id_user", user.getIdMember());

		return new WebServiceCall(domain + logout, urlPostParams);
	}
}
