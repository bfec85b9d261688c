/*
 * Copies an input stream into a byte array in reads of up to 4096 bytes until read returns -1,
 * then closes the stream. The stream is used up, so the caller cannot read it again.
 */
package com.galrevan.android.framework.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Functions {
	public static byte[] inputStream2ByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
