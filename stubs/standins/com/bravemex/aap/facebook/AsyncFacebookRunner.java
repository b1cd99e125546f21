/*
 * A plain stand-in for the first-generation Facebook SDK's AsyncFacebookRunner (Graph requests
 * such as a "me/feed" wall post). It cannot reach Facebook: like the SDK when there is no
 * network, each request reports an IOException to its listener on a background thread.
 */
package com.bravemex.aap.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.os.Bundle;

public class AsyncFacebookRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);

		void onFacebookError(FacebookError e);
	}

	public AsyncFacebookRunner(Facebook facebook) {
	}

	public void request(final String graphPath, Bundle parameters, String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onIOException(new IOException("Facebook is not reachable (stand-in): " + graphPath));
			}
		}.start();
	}
}
