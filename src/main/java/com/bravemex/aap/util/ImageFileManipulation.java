/*
 * Holds upload size and quality limits, a generator of unique picture names, and the top-corner
 * rounding that ChannelImageLoader also uses with a fixed pixel radius.
 */
package com.bravemex.aap.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Limits and names for the pictures the app uploads, and pictures with rounded top corners.
 */
public class ImageFileManipulation {

	/** A picture to upload is shrunk to fit 640 x 480 and saved as JPEG at quality 80. */
	public static final int MESSAGE_IMAGE_WIDTH_TO_UPLOAD = 640;
	public static final int MESSAGE_IMAGE_HEIGHT_TO_UPLOAD = 480;
	public static final double IAMGE_COMPRESSION_RATIO = 0.8;
	private static final float TOP_CORNER_RADIUS_DP = 4;
	/**
	 * Last timestamp handed out, guarded by the class lock through the synchronized getFileName.
	 */
	private static long lastNameTime = 0;
	private final Context context;

	public ImageFileManipulation(Context context) {
		this.context = context;
	}

	/** A new file name, without extension, that no earlier picture of this device has. */
	public static synchronized String getFileName() {
		long time = System.currentTimeMillis();
		// Names strictly increase within a process: two calls at time 1000 give IMG_1000 and then
		// IMG_1001, even if the clock runs back.
		if (time <= lastNameTime)
			time = lastNameTime + 1;
		lastNameTime = time;
		return "IMG_" + time;
	}

	/** The bitmap with its top corners rounded by 4 dp; null for null. */
	public Bitmap getTopRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// Converts dp to pixels; at density 3.0 the radius becomes 12 px.
		return roundTopCorners(bitmap, TOP_CORNER_RADIUS_DP * context.getResources().getDisplayMetrics().density);
	}

	static Bitmap roundTopCorners(Bitmap bitmap, float radius) {
		// A new ARGB_8888 bitmap lets the cut-off corners be transparent. The input bitmap is left
		// untouched.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The rounded rect reaches one radius below the bitmap, so only its top corners show.
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight() + radius), radius, radius, paint);
		// SRC_IN keeps the source pixels only where the rounded mask was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
