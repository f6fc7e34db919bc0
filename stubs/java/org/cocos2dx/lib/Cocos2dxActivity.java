/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project).
 * It is a plain Activity; the native game sends its commands through showDialog.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	/** The engine shows a message dialog here; subclasses take their commands from it. */
	public void showDialog(String pTitle, String pMessage) {
		// Only logs; cocos2d-x shows an alert dialog.
		Log.d("Cocos2dxActivity", pTitle + ": " + pMessage);
	}
}
