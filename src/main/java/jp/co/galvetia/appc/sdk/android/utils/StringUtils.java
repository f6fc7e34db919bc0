/*
 * Static text helpers with no shared state: a score-to-icon-name mapping, width-limited
 * truncation, a rating shortener and right padding.
 */
package jp.co.galvetia.appc.sdk.android.utils;

public class StringUtils {

	public static String convertHotIcon(int hotMoment) {

		// Checked highest first: 2500 and above gives hot_h, 1500 to 2499 hot_m, 500 to 1499
		// hot_l, and anything lower, negatives included, hot_non.
		if (hotMoment >= 2500) { return "hot_h"; }
		else if (hotMoment >= 1500) { return "hot_m"; }
		else if (hotMoment >= 500) { return "hot_l"; }
		else { return "hot_non"; }
	}

	/**
	 * 文字列の切り出し
	 */
	public static String cutString(int maxByteLength, String target, String appendStr) {

		StringBuffer ret = new StringBuffer("");

		if (target != null) {

			// 改行文字の削除
			target = target.replaceAll("\n", "");

			int byte_count = 0;
			for (int i=0; i<target.length(); i++) {
				int tmp = target.charAt(i);
				// Printable ASCII costs one unit and any other character two, so with max 3 the
				// text "a日b" keeps "a日" and then appendStr.
				if ((tmp >= ' ') && (tmp <= '~')) {
					byte_count++;
				}
				else {
					byte_count = byte_count + 2;
				}
				if (byte_count <= maxByteLength) {
					ret.append((char)tmp);
				}
				else {
					if (appendStr != null) {
						ret.append(appendStr);
					}
					break;
				}
			}
			return ret.toString();
		}
		else {
			return "";
		}
	}

	public static String convertForRatingStar(String rating) {

		if (rating == null) {
			return "0";
		}
		else {
			// This keeps at most the first three characters, for example "4.56" becomes "4.5" and
			// "4" stays "4".
			return rating.substring(0, Math.min(3, rating.length()));
		}
	}

	/**
	 * 文字列のパッディング
	 */
	public static String padding(String source, int max_length, String padChar) {

		StringBuffer retBuf = new StringBuffer("");
		if (source == null) {
			source = new String("");
		}

		int sourceLength = source.length();
		if (sourceLength <= max_length) {
			retBuf.append(source);
			for (int i=0; i<max_length; i++) {
				retBuf.append(padChar);
			}
			// With source "ab", length 4 and pad "0" this yields "ab00"; a source longer than
			// max_length is returned unchanged.
			source = retBuf.substring(0, max_length);
		}

		return source;
	}

}
