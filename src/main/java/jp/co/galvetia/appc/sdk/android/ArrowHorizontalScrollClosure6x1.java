package jp.co.galvetia.appc.sdk.android;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Runnable that fades a view in or out over 500 ms and then applies the given visibility.
 */
class ArrowHorizontalScrollClosure6x1 implements Runnable {

		// data
		private final int visibility;
		private final View imageView;

		// constructor
		final ArrowHorizontalScroll$6 outer;
		ArrowHorizontalScrollClosure6x1( ArrowHorizontalScroll$6 o, int i, View view ) {
			outer = o;
			visibility = i;
			imageView = view;
		}

		// for Runnable
		@Override
		public void run() {
			// Anything other than VISIBLE, both INVISIBLE and GONE, takes the fade-out path.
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
