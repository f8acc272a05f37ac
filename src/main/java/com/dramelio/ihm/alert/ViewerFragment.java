/*
 * Hosts one web page inside the app. setUrl stores the address both in a field and in a fresh
 * argument bundle. onCreateView then builds a WebView with JavaScript on, loads that address, and
 * feeds the page's 0–100 load progress into a progress bar that hides itself when loading
 * completes.
 */
package com.dramelio.ihm.alert;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dramelio.dramelio.R;
import com.dramelio.utils.CustomFragment;

/**
 * Shows one page in a WebView with a progress bar. setUrl must be called before the fragment is
 * added, because onCreateView loads whatever url holds at that moment (kept in the arguments).
 */
public class ViewerFragment extends CustomFragment {

    /**
     * Fixed page addresses kept as public constants so they can be handed to setUrl.
     */
    public static final String URL_CONDITION = "http://conditions-site.example/";
    public static final String URL_HELP_ALERTES = "http://android.help-site.example/#les-alertes";
    public static final String URL_HELP_STARS = "http://android.help-site.example/#les-stars";
    public static final String URL_HELP_ACCOUNT = "http://android.help-site.example/#mon-compte";
    public static final String URL_HELP_FRIENDS = "http://android.help-site.example/#mes-amis";
    public static final String URL_HELP_EMISSIONS = "http://android.help-site.example/#les-emissions";
    public static final String URL_HELP_ACTU = "http://android.help-site.example/#fil-dactualit";
    public static final String URL_HELP = "http://android.help-site.example/";

    private ProgressBar progressBar;
    private WebView web;
    private View view;
    private String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	// A new view is inflated on every onCreateView, so the progress bar and WebView fields always
	// point at the current layout's widgets.
	view = inflater.inflate(R.layout.webview_fragment, container, false);
	progressBar = (ProgressBar) view.findViewById(R.id.web_view_progress);
	progressBar.setProgress(0);
	progressBar.setMax(100);
	web = (WebView) view.findViewById(R.id.web_view);
	// A plain WebViewClient keeps links the user taps loading inside this WebView instead of
	// handing them to another app.
	web.setWebViewClient(new WebViewClient());
	web.setWebChromeClient(new WebChromeClient(){
	    public void onProgressChanged(WebView view, int progress) {
	    progressBar.setProgress(progress);
	    // The bar is hidden only at exactly 100 and made visible again for any lower value, so a
	    // new navigation inside the page brings it back.
	    if(progress == 100) {
	        progressBar.setVisibility(View.GONE);
	    } else {
	    	progressBar.setVisibility(View.VISIBLE);
	    }
	  }
	});
	web.getSettings().setJavaScriptEnabled(true);
	// Re-created by the system (rotation), the screen gets its url back from the arguments.
	if (url == null && getArguments() != null)
	    url = getArguments().getString("url");
	web.loadUrl(url);
	return view;
    }

    public void setUrl(String url)
    {
	this.url = url;
	// A new Bundle replaces any earlier arguments, so only the latest url is recovered when the
	// fragment is re-created.
	Bundle args = new Bundle();
	args.putString("url", url);
	setArguments(args);
    }

}
