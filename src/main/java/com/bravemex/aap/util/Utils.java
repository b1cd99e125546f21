/*
 * Pumps the stream through an 8 KB buffer until read returns -1; it neither flushes nor closes
 * either stream.
 */
package com.bravemex.aap.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Utils {

	private Utils() {
	}

	/** Copies every byte of the input to the output; the caller closes both. */
	public static void CopyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1)
			out.write(buffer, 0, count);
	}
}
