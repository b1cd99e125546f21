package com.bravemex.aap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Webview extends Activity {
	WebView webview1;
	TextView close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		webview1 = (WebView) findViewById(R.id.webView);
		close = (TextView) findViewById(R.id.close);
		String weblink = getIntent().getStringExtra("weblink");
		
		webview1.getSettings().setBuiltInZoomControls(true);
		webview1.setWebViewClient(new Callback());
		if (weblink.toLowerCase().startsWith("http://") || weblink.toLowerCase().startsWith("https://")) {
			webview1.loadUrl(weblink);
		} else {
			webview1.loadUrl("http://" + weblink);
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
			return (false);
		}
	}
}
