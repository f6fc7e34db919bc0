package jp.co.galvetia.appc.sdk.android.utils;

/**
 * A log tag for one part of the SDK.
 */
public class Logger {

	/**
	 * Fixed at construction, one tag per instance.
	 */
	private final String tag;

	public Logger(String tag) {
		this.tag = tag;
	}
}
