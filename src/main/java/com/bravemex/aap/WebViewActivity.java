/*
 * Displays a web page in a WebView with back, reload, forward and close controls. The URL, a
 * donate flag and a cid come from intent extras. The URL is given an http scheme when it has none,
 * and links ending in ".pdf" are opened through the Google Docs viewer. MyWebViewClient keeps
 * every navigation in this view and finishes with RESULT_OK when a URL carries "&status=success".
 * After each page it also updates the title and the state and images of the navigation buttons.
 */
package com.bravemex.aap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravemex.aap.util.App;

public class WebViewActivity extends Activity {
	private ProgressDialog progressBar;
	Button rld;
	private WebView webView;
	private ImageView close;
	private String url;
	private boolean donate;
	int cid;
	Button m_bButBack;
	Button m_bButFwd;
	TextView m_tvTitle;
	RelativeLayout footer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.urlwebview);
		webView = (WebView) findViewById(R.id.webView1);
		close = (ImageView) findViewById(R.id.close);
		m_bButBack = (Button) findViewById(R.id.idButBack);
		rld = (Button) findViewById(R.id.idButReload);
		m_bButFwd = (Button) findViewById(R.id.idButFwd);
		footer = (RelativeLayout) findViewById(R.id.footer);

		m_tvTitle = (TextView) findViewById(R.id.textView1);
		// Back starts disabled because the first page has no history; onPageFinished sets both
		// buttons again after every load.
		m_bButBack.setEnabled(false);
		m_bButFwd.setEnabled(true);

		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(true);
		progressBar.setMessage("Loading Page...");

		footer.getBackground().setAlpha(185);

		Intent i = getIntent();

		url = i.getStringExtra("keyname");
		System.out.println("url: " + url);

		donate = i.getBooleanExtra("donate", false);
		cid = i.getIntExtra("cid", 0);

		System.out.println("url1: " + url);

		if (donate == true) {
			// In donate mode the title shows the recipient looked up by cid, and onPageFinished
			// then leaves it alone instead of writing the page title.
			m_tvTitle.setText(App.getInstance().getDonateRecipient(cid + ""));
		}

		if (url.contains("HTTP://"))
			url = url.replace("HTTP://", "http://");
		if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
			url = "http://" + url;
		}

		System.out.println("url: " + url);
		final Activity activity = this;

		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);

			webView.setWebViewClient(new MyWebViewClient());

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// / this is supposed to act as progressbar
					activity.setProgress(progress * 1000);
				}
			});

			webView.setWebViewClient(new MyWebViewClient());
			if (url.endsWith(".pdf")) {
				String googleDocs = "https://docs.google.com/viewer?url=";
				webView.loadUrl(googleDocs + url);
				System.out.println("hello: " + googleDocs + url);
			} else
				webView.loadUrl(url);
			System.out.println("url: " + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		m_bButBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});

		rld.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		m_bButFwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});

	}

	@Override
	protected void onStart() {
		try {
			super.onStart();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.endsWith(".pdf")) {
					String googleDocs = "https://docs.google.com/viewer?url=";

					view.loadUrl(googleDocs + url);
				} else {
					// A success URL sets RESULT_OK and finishes the activity, and the load below
					// is still issued.
					if (url.contains("&status=success")) {
						setResult(RESULT_OK);
						finish();
					}
					view.loadUrl(url);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true tells WebView the host handled the URL; the loadUrl calls above are
			// what keep navigation inside this view.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (!donate) {
				m_tvTitle.setText(view.getTitle());
			}
			webView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			// The four checks run in order and later ones overwrite earlier ones. With history
			// both ways, the first two blocks conflict and the third enables both buttons; with no
			// history, the last one disables both.
			if (webView.canGoBack()) {
				m_bButBack.setEnabled(true);
				m_bButFwd.setEnabled(false);
				m_bButFwd.setBackgroundResource(R.drawable.foreward_disable);
				m_bButBack.setBackgroundResource(R.drawable.backword);
			}

			if (webView.canGoForward()) {
				m_bButBack.setEnabled(false);
				m_bButFwd.setEnabled(true);
				m_bButFwd.setBackgroundResource(R.drawable.foreward);
				m_bButBack.setBackgroundResource(R.drawable.backword_disable);
			}

			if (webView.canGoBack() && webView.canGoForward()) {
				m_bButBack.setEnabled(true);
				m_bButFwd.setEnabled(true);
				m_bButFwd.setBackgroundResource(R.drawable.foreward);
				m_bButBack.setBackgroundResource(R.drawable.backword);
			}

			if (!webView.canGoBack() && !webView.canGoForward()) {
				m_bButBack.setEnabled(false);
				m_bButFwd.setEnabled(false);
				m_bButFwd.setBackgroundResource(R.drawable.foreward_disable);
				m_bButBack.setBackgroundResource(R.drawable.backword_disable);
			}
		}
	}
}
