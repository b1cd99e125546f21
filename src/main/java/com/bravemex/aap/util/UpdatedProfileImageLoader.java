/*
 * Both public overloads build fresh options on each call and funnel into display, which turns the
 * key into a URL through MediaImages and sizes the view before loading. The context given to the
 * constructor is the only state kept.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shows profile and cover pictures (server media keys), decoded for size x size pixels: either
 * with rounded corners, or with a default picture while loading and when there is none (loading
 * is MediaImages'). The two booleans are taken and not used: every caller passes true, true.
 */
public class UpdatedProfileImageLoader {

	private final Context context;

	public UpdatedProfileImageLoader(Context context, boolean unused1, boolean unused2) {
		this.context = context;
	}

	public void DisplayImage(String key, ImageView imageView, int size, float roundPx) {
		// The cast truncates roundPx to whole pixels, so 7.9 gives a corner radius of 7.
		display(key, imageView, size, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer((int) roundPx)).build());
	}

	/** defaultResId 0 means no default picture. */
	public void DisplayImage(String key, ImageView imageView, int size, int defaultResId) {
		// One resource serves the loading, empty and failed states, so with a non-zero id the view
		// shows that picture in all three.
		display(key, imageView, size, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(defaultResId).showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.build());
	}

	private void display(String key, ImageView imageView, int size, DisplayImageOptions options) {
		MediaImages.imageLoader(context).displayImage(MediaImages.mediaUrl(key),
				MediaImages.sized(imageView, size), options);
	}
}
