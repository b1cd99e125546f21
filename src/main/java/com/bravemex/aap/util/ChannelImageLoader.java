/*
 * DisplayImage turns a key into a media URL through MediaImages and passes it, with fixed options,
 * to the shared loader, whose displayer rounds each decoded bitmap before setting it on the view.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a channel tile's background (a server media key) with its top corners rounded by 10 px,
 * like the tiles' default picture (loading is MediaImages').
 */
public class ChannelImageLoader {

	private static final int CORNER_RADIUS = 10;
	private final Context context;
	/**
	 * Built once per instance and reused for every tile, since nothing in it depends on the call.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisk(true).displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					// The radius is 10 raw pixels with no density scaling, so the curve looks
					// smaller on denser screens.
					imageAware.setImageBitmap(ImageFileManipulation.roundTopCorners(bitmap, CORNER_RADIUS));
				}
			}).build();

	public ChannelImageLoader(Context context) {
		this.context = context;
	}

	public void DisplayImage(String key, ImageView imageView) {
		// A missing key yields a null URL from mediaUrl, so no fetch is made for it.
		MediaImages.imageLoader(context).displayImage(MediaImages.mediaUrl(key), imageView, options);
	}
}
