package jp.co.galvetia.appc.sdk.android.preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;

/**
 * Reads the SDK's settings from the app's manifest &lt;meta-data&gt;.
 */
public class AppPreference {

	/**
	 * The manifest's meta-data value of the given name, or null when the app does not declare it.
	 */
	static String loadMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Any value type comes back as its toString, so an integer meta-data is returned as
			// its digits.
			if (metaData != null && metaData.get(name) != null) {
				return metaData.get(name).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/** The class that AgreementStarter opens when it has nowhere else to go. */
	public static String loadStartUpClass(Context context) {
		return loadMetaData(context, "appc_startup_class");
	}

	/** "A" (or nothing): every FloatContents tab; "B": StaffReview and Close only. */
	public static String loadFloatContentsVisibility(Context context) {
		return loadMetaData(context, "appc_float_contents_visibility");
	}

	/** A colour given as "#RRGGBB" or "#AARRGGBB", else the default. */
	public static int loadAppCParameterColor(Context context, String name, int defaultColor) {
		String color = loadMetaData(context, name);
		if (color == null || color.equals("")) {
			return defaultColor;
		}
		// Text that Color.parseColor cannot read throws IllegalArgumentException; it does not fall
		// back to the default.
		return Color.parseColor(color);
	}
}
