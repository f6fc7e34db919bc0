package jp.co.galvetia.appc.sdk.android.utils;

import android.graphics.Bitmap;

public class ImageUtils {

	/** The image scaled to exactly width x height. */
	public static Bitmap resizeBitmapToSpecifiedSize(Bitmap source, int width, int height) {
		// The aspect ratio is not kept; true asks for filtering while scaling.
		return Bitmap.createScaledBitmap(source, width, height, true);
	}
}
