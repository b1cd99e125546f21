/*
 * A plain stand-in for the first-generation Facebook SDK's AsyncFacebookRunner (Graph requests
 * such as a "me/feed" wall post). It does not reach Facebook: each request completes locally, on
 * a background thread as in the SDK, with the answer Facebook gives a new post (its id).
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
				// Ignores the path, parameters and method and never fails, where the SDK sends the
				// Graph request.
				listener.onComplete("{\"id\":\"local_" + System.currentTimeMillis() + "\"}");
			}
		}.start();
	}
}
