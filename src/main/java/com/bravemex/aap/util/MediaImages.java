/*
 * Supplies the single loader instance and turns server keys into URLs for the util loaders, plus
 * an image target of fixed size.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.widget.ImageView;

import com.bravemex.aap.network.Client;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * What the util image loaders share: Universal Image Loader, which SplashActivity sets up and
 * which fetches images off the UI thread into its memory and disk caches, and the media URL of a
 * server key.
 */
final class MediaImages {

	private MediaImages() {
	}

	/** The shared Universal Image Loader, set up with its defaults if SplashActivity has not run. */
	static ImageLoader imageLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// Initialises with defaults only once. Later loads reuse whatever configuration came
		// first.
		if (!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		return loader;
	}

	/** The URL of a media key, or null (no image) when there is no key. */
	static String mediaUrl(String key) {
		// The literal string "null" counts as no key as well, so "null", "" and null all give a
		// null URL.
		return key == null || key.length() == 0 || key.equals("null") ? null : Client.FULL_API + key;
	}

	/** The image view as a target of size x size pixels, the size the image is decoded for. */
	static ImageAware sized(ImageView imageView, final int size) {
		// Reporting a fixed width and height makes the decode size independent of the view's
		// layout, which may still be 0 x 0.
		return new ImageViewAware(imageView) {
			@Override
			public int getWidth() {
				return size;
			}

			@Override
			public int getHeight() {
				return size;
			}
		};
	}
}
