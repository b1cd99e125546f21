/*
 * DisplayImage builds per-call options from the type, resolves the key through MediaImages and
 * starts an asynchronous load on the shared loader. Only kind 0 attaches a listener, which turns
 * both success and failure into one SPLASH_LOADED broadcast.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bravemex.aap.MyApplication;
import com.bravemex.aap.SplashScreen;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows the image of a server media key in an ImageView. Universal Image Loader, which
 * SplashActivity sets up, fetches Client.FULL_API + key off the UI thread and keeps it in its
 * memory and disk caches (MediaImages).
 * <p>
 * The int tells what the loader shows: 0 the splash and backgrounds, 1 feed pictures, 2 drawer
 * thumbnails. A loader of kind 0 broadcasts SplashScreen.SPLASH_LOADED once its image is shown,
 * or once it is plain that there is none (no key, or the load failed), which starts the splash
 * screen's countdown. The type "Thumb" scales the image to the view, "Full" keeps it as large as
 * the view allows. The boolean is taken and not used: no caller shows what it would change.
 */
public class FullImageLoader {

	private final Context context;
	/**
	 * Fixed at construction and read on every DisplayImage call to decide whether the splash
	 * listener is attached.
	 */
	private final int kind;

	public FullImageLoader(Context context, boolean unused, int kind) {
		this.context = context;
		this.kind = kind;
	}

	public void DisplayImage(String key, ImageView imageView, String type) {
		// Options are rebuilt on each call because the scale type depends on type. EXACTLY scales
		// down to the view's size, while IN_SAMPLE_POWER_OF_2 only halves, so a 2000 px image in a
		// 600 px view decodes at 1000 px.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(MyApplication.THUMB_IMAGE.equals(type) ? ImageScaleType.EXACTLY
						: ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		// For kinds other than 0 no listener is passed, so those loads never broadcast.
		MediaImages.imageLoader(context).displayImage(MediaImages.mediaUrl(key), imageView, options,
				kind == 0 ? splashLoaded : null);
	}

	/**
	 * The anonymous listener reads context only when a load finishes, after the constructor has
	 * assigned it, even though this field is initialised first.
	 */
	private final ImageLoadingListener splashLoaded = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// setPackage limits delivery to receivers in this app.
			context.sendBroadcast(new Intent(SplashScreen.SPLASH_LOADED).setPackage(context.getPackageName()));
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// A failed load is treated as finished, so the splash countdown still starts without
			// an image. The bitmap argument is unused.
			onLoadingComplete(imageUri, view, null);
		}
	};
}
