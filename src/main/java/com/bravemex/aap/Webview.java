package com.bravemex.aap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Webview extends Activity {
	WebView webView;
	TextView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webView = (WebView) findViewById(R.id.webView);
		close = (TextView) findViewById(R.id.close);
		String weblink = getIntent().getStringExtra("weblink");
		
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebViewClient(new Callback());
		if (weblink.toLowerCase().startsWith("http://") || weblink.toLowerCase().startsWith("https://")) {
			webView.loadUrl(weblink);
		} else {
			webView.loadUrl("http://" + weblink);
		}
		
		close.setOnClickListener(new View.OnClickListener() {
			       @Override
			         public void onClick(View v) {
			           finish();
			       }
			     });
	}

	// Keeps link navigation inside this WebView.
	private class Callback extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load the URL itself instead of passing it to
			// another app.
			return (false);
		}
	}
}
