/*
 * Part of the plain stand-in for the first-generation Facebook SDK: a request listener whose
 * error callbacks only log, so a subclass overrides what it needs.
 */
package com.bravemex.aap.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import android.util.Log;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
	private static final String TAG = "Facebook";

	@Override
	public void onFacebookError(FacebookError e) {
		Log.e(TAG, String.valueOf(e.getMessage()));
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		Log.e(TAG, String.valueOf(e.getMessage()));
	}

	@Override
	public void onIOException(IOException e) {
		Log.e(TAG, String.valueOf(e.getMessage()));
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		Log.e(TAG, String.valueOf(e.getMessage()));
	}
}
