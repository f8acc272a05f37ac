/*
 * Sends JSON POST requests to a server whose address depends on a selectable environment, and
 * wraps each outcome in a WebServiceResult. init must be called with a Context before requests,
 * because it loads the app version and the stored environment; until then env is null. The
 * singleton registers itself in its constructor as the observer of NOTIFICATION_TOKEN, so update
 * stores the published token, which getNewJsonParams then adds to each parameter object.
 * changeBase switches env from a "BASE:" query, persists it, disconnects the account and restarts
 * the app in Acceuil2Activity.
 */
package com.dramelio.webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dramelio.OnAirApplication;
import com.dramelio.ihm.connection.Acceuil2Activity;
import com.dramelio.dramelio.R;
import com.dramelio.utils.Log;
import com.dramelio.utils.Utils;
import com.dramelio.utils.observing.ObservingService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Singleton class. Sends web requests (http post) to the server
 * and adds common data like API key, app version ...
 */
@SuppressLint("DefaultLocale")
public class WebServiceManager implements Observer {
	
	/**
	 * Environment names that changeBase accepts; serverRoot inserts the chosen one as a path
	 * segment.
	 */
	private static final String[] envs = {"TEST", "PROD", "PREPROD"};
	
	/**
	 * Keys under which getNewJsonParams stores the common values sent with every request.
	 */
	private static final String APP_VERSION = "app_version";
	private static final String APP_LANG = "lang";
	private static final String APP_API_KEY = "apikey";
	private static final String APP_PLATEFORM = "platform";
	private static final String APP_TOKEN = "token";
	
	private static final String APP_IP_ADDRESS = "ip";

	/**
	 * Topic registered with ObservingService; update receives the token published under it.
	 */
	public static final String NOTIFICATION_TOKEN = "NOTIFICATION_TOKEN";
	
	/**
	 * Default-preferences key for the selected environment; init reads it with "PROD" as fallback
	 * and changeBase writes it.
	 */
	private static final String ENV_PREF_KEY = "envbase"; 
	
	public static final String apiKey = "YOUR_API_KEY";
	private static final String platform = "2"; // Android
	/**
	 * Replaced by the package versionName in init; stays "0.0" if init never runs.
	 */
	private static String appVersion = "0.0"; // "app_version"
	private static String env;
	
	/**
	 * Set only by update, so getNewJsonParams puts null here until a token has been published.
	 */
	private static String token;
	
	/**
	 * SingletonHolder is loaded on the first execution of Singleton.getInstance() 
	 * or the first access to SingletonHolder.INSTANCE, not before.
	 */
	private static class SingletonHolder {
		/**
		 * Built on first access, which also runs the constructor's observer registration.
		 */
		public static final WebServiceManager instance = new WebServiceManager();
	}
	
	private WebServiceManager() {
		ObservingService.getInstance().addObserver(NOTIFICATION_TOKEN, this);
	}

	public static WebServiceManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Reads the version and the environment once; later preference changes are picked up only
	 * through changeBase or another init call.
	 */
	public void init(Context context) {
		appVersion = getAppVersion(context);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		env = prefs.getString(ENV_PREF_KEY, "PROD");
	}
	
	/**
	 * Builds a fresh client on every request, using HTTP/1.1, a UTF-8 content charset, and http on
	 * port 80 and https on port 443 behind a thread-safe connection manager; if any setup step
	 * throws, it returns a plain DefaultHttpClient instead.
	 */
	private HttpClient getNewHttpClient() {
		DefaultHttpClient ret = null;
		try {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			// Registering schemes for both HTTP and HTTPS
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception ex) {
			ret = new DefaultHttpClient();
		}

		return ret;
	}
	
	/**
	 * Post request to web service
	 * @param call the webservice call (url and post params)
	 * @param task the async task running the request
	 * @return WebServiceResult of the request.
	 */
	public WebServiceResult sendPostRequest(WebServiceCall call, WebServiceAsyncTask task) {
		// Delegates directly; no extra checks run before sending.
		return sendPostRequestNoCheck(call, task);
	}
	
	private WebServiceResult sendPostRequestNoCheck(WebServiceCall call, WebServiceAsyncTask task) {
		String url = call.getUrl();
		MyJSONObject urlParams = call.getUrlPostParams();

		Log.d("request", url);
		Log.d("request params", urlParams.toString());
		// Logs a shell-style line combining env, url and params so the call can be replayed by
		// hand.
		Log.d("request debug", "sh onair.sh " + env + " '" + url + "' '" + urlParams.toString() + "'");
		// The last path segment names the method used to tag error results, e.g. "user/login"
		// gives "login"; with no slash, lastIndexOf returns -1, so the whole url is used.
		String method = url.substring(url.lastIndexOf("/") + 1);

		String responseString;
		
		HttpClient httpclient = getNewHttpClient();
		
		HttpResponse response;
		try {			
			// The call url is appended directly after "index.php", e.g. env PROD gives
			// "<root>PROD/API/index.php" followed by the url.
			HttpPost post = new HttpPost(webserviceRoot() + url);
			post.setHeader("Accept", "application/json");
			post.setHeader("Content-type", "application/json");
			
			StringEntity se = new StringEntity(urlParams.toString(), "UTF8");
			se.setContentType(new BasicHeader("Content-Type", "application/json"));
			post.setEntity(se);

			// The call may alter or replace the request after the JSON body is set; the returned
			// request is the one executed.
			post = call.customizeHttpPost(post, urlParams);
			
			response = httpclient.execute(post);
			
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			
			// Any status other than 200 gives a KO result carrying "Server return <code>", and the
			// body is not read.
			if (statusCode != HttpStatus.SC_OK) {				
				WebServiceResult result = new WebServiceResult("Server return " + statusCode, method);
				return result;
			}
						
			// Read response
			ByteArrayOutputStream out = new ByteArrayOutputStream();
	        response.getEntity().writeTo(out);
	        out.close();
	        // ByteArrayOutputStream.toString decodes with the platform default charset.
	        responseString = out.toString();				
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			WebServiceResult result = new WebServiceResult(e.toString(), method);
			return result;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			WebServiceResult result = new WebServiceResult(R.string.connection_error, method);
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			WebServiceResult result = new WebServiceResult(R.string.connection_error, method);
			return result;
		}
		
		Log.d("request response", "response = " + responseString);
		
		// Only a 200 answer gets here; WebServiceResult takes its status from the JSON body
		// itself.
		WebServiceResult result = new WebServiceResult(responseString);
		
		return result;
	}
	
	/**
	 * This params are always sent to the server with a request.
	 */
	public static MyJSONObject getNewJsonParams() {
		// A new object is built on each call, and callers add their own fields to it; the token
		// and version are read now, so they reflect the latest update and init.
		MyJSONObject ret = new MyJSONObject();
		ret.put(APP_VERSION, appVersion);
		ret.put(APP_LANG, getLang());		
		ret.put(APP_API_KEY, apiKey);
		ret.put(APP_PLATEFORM, platform);
		ret.put(APP_TOKEN, token);
		// Enumerates the network interfaces again on every call.
		ret.put(APP_IP_ADDRESS, getIPAddress(true));
		
		return ret;
	}
	
	/**
	 * Returns the package versionName, or "unknown" if the package manager cannot find this
	 * package.
	 */
	private static String getAppVersion(Context context) {
		String version = "";
	    try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "unknown";
        }
		return version;
	}
	
	/**
	 * lang = app current using lang.
	 */
	private static String getLang() {
		// Language code of the device default locale, e.g. "fr".
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Get IP address from the first non-localhost IPv4 address
	 * @param useIPv4  true=fall back on the last non-localhost IPv6 address if no IPv4 is found
	 * @return  address or empty string
	 */
	private static String getIPAddress(boolean useIPv4) {
		// Returns the first non-loopback IPv4 address at once; otherwise, when the flag is true,
		// keeps the last other non-loopback address with its zone suffix removed, e.g.
		// "FE80::1%WLAN0" becomes "FE80::1". If any exception occurs, whatever was found so far is
		// returned, possibly "".
		String ip = "";
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) {
	                if (!addr.isLoopbackAddress()) {
	                    String sAddr = addr.getHostAddress().toUpperCase(Locale.getDefault());
	                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
	                    if (isIPv4) 
	                        return sAddr;
	                    if (useIPv4) {
	                        int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
	                        ip = delim<0 ? sAddr : sAddr.substring(0, delim);
	                    }
	                }
	            }
	        }
	    } catch (Exception ex) { } // ignore exceptions
	    return ip;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		// The cast expects the notification data to be a String; the next getNewJsonParams call
		// sends it.
		token = (String) data;
	}

	/**
	 * Changer de base.
	 * @param activity
	 * @param query
	 */
	public void changeBase(Activity activity, String query) {
		// Only queries starting with "BASE:", in any case, take effect, e.g. "base:preprod"
		// becomes "PREPROD" and is checked against envs; any other query does nothing.
		if (query != null && query.toUpperCase().startsWith("BASE:")) {
			query = query.toUpperCase().substring(5);
			
			boolean baseOK = false;
			for (String e : envs) {
				if (query.equals(e)) {
					baseOK = true;
					break;
				}
			}
			
			if (baseOK) {	
				Utils.ToastActivity(activity, "Bascule sur la base " + query + ".");
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);		
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(ENV_PREF_KEY, query);
				// commit writes synchronously, so the new value is stored before the restart
				// below.
				editor.commit();
				// Also updated in memory, so serverRoot uses the new environment at once without
				// another init.
				env = query;																				
					
				// Disconnects the account, finishes this activity and starts Acceuil2Activity in a
				// new task cleared of earlier activities.
				OnAirApplication.getAccount(activity).disconnect(PreferenceManager.getDefaultSharedPreferences(activity).edit());
				
				activity.finish();
				
				Intent intent = new Intent(activity, Acceuil2Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(intent);				
			} else {
				Utils.ToastActivity(activity, "La base " + query + " n'est pas r\u00e9pertori\u00e9e.");
				return;
			}					
		}					
	}

	public static String serverRoot() {
			// The root can be overridden by the "onair.server.root" system property and must end
			// with a slash, since env and "/API/" are appended directly.
			return System.getProperty("onair.server.root", "https://api.example/") + env + "/API/";
	}
	
	private static String webserviceRoot() {
		return serverRoot() + "index.php";
	}

	public static String getEnv() {
		return env;
	}
	
}
