/*
 * Shows the web page named by the "weblink" intent extra in an in-app WebView with built-in zoom
 * controls, and finishes the activity when the close label is tapped.
 */
package com.bravemex.aap.custom.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravemex.aap.R;

public class Webview extends Activity {
	private class Callback extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load each followed link itself instead of passing
			// it to another app.
			return false;
		}
	}

	TextView close;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webView = (WebView) findViewById(R.id.webView);
		close = (TextView) findViewById(R.id.close);

		// The caller must supply this extra, since toLowerCase is called on it below.
		String weblink = getIntent().getStringExtra("weblink");

		webView.getSettings().setBuiltInZoomControls(true);

		webView.setWebViewClient(new Callback());
		// links without a scheme get "http://" in front
		if (weblink.toLowerCase().startsWith("http://") || weblink.toLowerCase().startsWith("https://")) {
			webView.loadUrl(weblink);
		} else {
			webView.loadUrl("http://" + weblink);
		}

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Webview.this.finish();
			}
		});
	}
}
