/*
 * Stand-in for the icon-ad SDK's loader (ad services are not rebuilt here).
 * It feeds the cells handed to it: while loading, each shows a plain icon label.
 */
package jp.maru.mrd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IconLoader<T> {

	private final String mediaCode;
	private final List<IconCell> cells = new ArrayList<IconCell>();
	private int refreshInterval;

	public IconLoader(String mediaCode, Context context) {
		this.mediaCode = mediaCode;
	}

	public void setRefreshInterval(int seconds) {
		refreshInterval = seconds;
	}

	void add(IconCell cell) {
		cells.add(cell);
	}

	public void startLoading() {
		for (IconCell cell : cells) {
			cell.setText("icon " + mediaCode + " every " + refreshInterval + "s");
		}
	}

	public void stopLoading() {
		for (IconCell cell : cells) {
			cell.setText("");
		}
	}
}
