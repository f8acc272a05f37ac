/*
 * About dialog that appends the installed version name to its title. It has an OK button and three
 * tappable elements: a terms text and two image buttons. Each of these opens a fixed web address
 * through an ACTION_VIEW intent, leaving the choice of handling app to the system.
 */
package com.dramelio.ihm.postalert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dramelio.dramelio.R;

public class PostAlertAbout extends DialogFragment {

	public static final String TAG = "PostAlertAbout";
	/**
	 * Kept as fields, but they are only used while the dialog is being built.
	 */
	private ImageButton ib_fb, ib_tw;
	private TextView tv_cgu, tv_title;
	private static final String fb_link = "https://www.facebook.com/exampleapp";
	private static final String tw_link = "https://twitter.com/exampleapp";

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.aboutalert, null);
		// A null listener means OK only closes the dialog.
		builder.setView(v).setPositiveButton("OK", null);

		tv_cgu = (TextView) v.findViewById(R.id.about_cgu);
		tv_title = (TextView) v.findViewById(R.id.about_title);
		PackageManager manager = getActivity().getPackageManager();
		try {
			// Looks up this app's own package, with no extra flags.
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			String version = info.versionName;
			// The version is appended to the title text from the layout. If the lookup fails, the
			// title stays as it was.
			tv_title.setText(tv_title.getText() + version);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		ib_fb = (ImageButton) v.findViewById(R.id.about_fb_but);
		ib_tw = (ImageButton) v.findViewById(R.id.about_tw_but);

		tv_cgu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = "http://terms.example/";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				// Opens the terms page in whichever app handles web addresses.
				startActivity(i);
			}
		});

		ib_tw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(tw_link));
				startActivity(i);
			}
		});

		ib_fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(fb_link));
				startActivity(i);
			}
		});

		return builder.create();
	}
}
