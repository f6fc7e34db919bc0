/*
 * Runnable that fades a view in or out over 500 ms and then applies the visibility it was given.
 */
package jp.co.galvetia.appc.sdk.android;

import android.view.View;
import android.view.animation.AlphaAnimation;

class ArrowHorizontalScrollFade implements Runnable {

		// data
		private final int visibility;
		private final View imageView;

		// constructor
		ArrowHorizontalScrollFade( int i, View view ) {
			visibility = i;
			imageView = view;
		}

		// for Runnable
		@Override
		public void run() {
			// VISIBLE animates alpha from 0 to 1; any other value, such as INVISIBLE or GONE,
			// animates from 1 to 0 before that visibility is set.
			if(visibility == View.VISIBLE){
				AlphaAnimation  alpha  = new AlphaAnimation (0.0f,1.0f);
			    alpha .setDuration(500);
			    imageView.startAnimation(alpha);
				imageView.setVisibility(visibility);
			}else{
				AlphaAnimation  alpha  = new AlphaAnimation (1.0f,0.0f);
				alpha .setDuration(500);
			    imageView.startAnimation(alpha);
				imageView.setVisibility(visibility);
			}
			
		}
}
