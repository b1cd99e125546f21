/*
 * Every call hands the URL and the ImageView, sized through MediaImages, to the loader MediaImages
 * gives for the context, always with the same options.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Shows a news item's preview picture, given by its full URL (not a media key), decoded for
 * size x size pixels (loading is MediaImages').
 */
public class NewsFeedImageLoader {

	private final Context context;
	/**
	 * Built once per instance and reused for every call, so all news pictures share memory and
	 * disk caching.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).build();

	public NewsFeedImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String url, ImageView imageView, int size) {
		MediaImages.imageLoader(context).displayImage(url, MediaImages.sized(imageView, size), options);
	}
}
