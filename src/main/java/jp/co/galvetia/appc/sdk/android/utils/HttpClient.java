package jp.co.galvetia.appc.sdk.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET for the SDK; call it off the UI thread.
 */
public class HttpClient {

	/**
	 * Applies to connecting and to each read separately, so a slow body can take longer than 10 s
	 * in all.
	 */
	private static final int TIMEOUT_MS = 10000;

	/** The body of a GET, as UTF-8 text. */
	public static String get(String url) throws IOException {
		return new String(read(url), "UTF-8");
	}

	/** The image at url, decoded; null when it is no image. */
	public static Bitmap getImage(String url) throws IOException {
		byte[] data = read(url);
		// decodeByteArray returns null for bytes that are not an image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		try {
			// Any status other than 200 throws, other 2xx codes included.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on every path, the error status included.
			connection.disconnect();
		}
	}
}
