/*
 * Stand-in for the icon-ad SDK's cell view (ad services are not rebuilt here).
 * Inflated from a layout, it shows what its loader gives it.
 */
package jp.maru.mrd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconCell extends TextView {

	public IconCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addToIconLoader(IconLoader<?> loader) {
		loader.add(this);
	}
}
