/*
 * The three static methods run in order on one photo file: getImageOrientation reads the tag as
 * text, checkOrrintation decides from that text and an already decoded bitmap, and rotate decodes,
 * turns and overwrites the same file. Nothing is kept between calls, so each step reads the file
 * again.
 */
package com.bravemex.aap.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

/**
 * Puts upright a photo whose camera stored it lying on its side: reads its EXIF orientation,
 * tells whether it must be turned, and turns the file itself. The Uris are file Uris.
 */
public final class PhotoUtil {

	private PhotoUtil() {
	}

	/** The photo's EXIF orientation tag as text ("1" upright, "6" turned 90 degrees, ...), "0" if none. */
	public static String getImageOrientation(Uri uri) throws IOException {
		// Only file Uris work, since the Uri's path is handed to ExifInterface; a missing tag
		// falls back to ORIENTATION_UNDEFINED.
		return String.valueOf(new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED));
	}

	/**
	 * Whether the photo must be turned 90 degrees clockwise: its EXIF says so and its decoded
	 * pixels still lie on their side (wider than high).
	 */
	public static boolean checkOrrintation(String orientation, Bitmap decoded) {
		// Comparing text keeps the contract with getImageOrientation; a null, square or tall
		// bitmap answers false, so "6" with a 4000x3000 bitmap gives true and with 3000x4000 gives
		// false.
		return String.valueOf(ExifInterface.ORIENTATION_ROTATE_90).equals(orientation) && decoded != null
				&& decoded.getWidth() > decoded.getHeight();
	}

	/** Turns the photo file clockwise by degrees and writes it back in place as JPEG. */
	public static void rotate(Uri uri, int degrees, Context context) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		Bitmap source;
		try {
			source = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (source == null)
			throw new IOException("not a picture: " + uri);
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The final true asks for filtering; for 90 or 270 degrees the new bitmap has width and
		// height swapped.
		Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		// The stream opens the path the picture was read from, so the original file is replaced;
		// quality 100 keeps the JPEG loss as low as it goes.
		OutputStream out = new FileOutputStream(uri.getPath());
		try {
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} finally {
			out.close();
		}
	}
}
