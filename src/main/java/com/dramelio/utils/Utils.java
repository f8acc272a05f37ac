package com.dramelio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Toasts, the shared progress dialog, dialogs and small string helpers.
 */
public class Utils {

	/**
	 * The one progress dialog of the app; showProgress replaces it, hideProgress closes it.
	 */
	private static ProgressDialog progressDialog;

	public static void ToastActivity(final Activity activity, final String message) {
		if (activity == null) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void ToastActivity(Activity activity, int resId) {
		if (activity == null) return;
		ToastActivity(activity, activity.getString(resId));
	}

	/**
	 * First letter in upper case: "la star" gives "La star".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0) return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	public static void showProgress(Activity activity) {
		hideProgress(activity);
		if (activity == null || activity.isFinishing()) return;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Chargement...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void hideProgress(Activity activity) {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) progressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the window of a destroyed activity is already gone
			}
			progressDialog = null;
		}
	}

	/**
	 * MD5 of the UTF-8 bytes, in lower-case hex (32 characters).
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : bytes) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static void showDialog(Activity activity, String message, String title) {
		if (activity == null || activity.isFinishing()) return;
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
