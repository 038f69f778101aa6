/*
 * Lets JavaScript read and set the keep-screen-on flag on the window of the activity passed in at
 * construction.
 */
package com.seldedex.keepawake;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class KeepAwake extends ReactContextBaseJavaModule {

  Activity mActivity = null;

  public KeepAwake(ReactApplicationContext reactContext, Activity activity) {
    super(reactContext);
    this.mActivity = activity;
  }

  @Override
  public String getName() {
    return "KeepAwakeAndroid";
  }

  @ReactMethod
  public void getKeepScreenOn(final Promise promise) {
    // Reads the window attributes on the calling thread, while setting is posted to the UI thread,
    // so a change that is still queued may not show here yet.
    boolean awake = getFlagKeepScreenOn();
    if( awake ) {
      // The promise never rejects; it resolves with the string "true" or "false" rather than a
      // boolean.
      promise.resolve("true");
    } else {
      promise.resolve("false");
    }
  }

  @ReactMethod
  public void setKeepScreenOn(final boolean awake) {
    // Always applied, so a false right after a true that is not applied yet still clears it.
    setFlagKeepScreenOn( awake );
  }

	boolean getFlagKeepScreenOn() {
    Window w = mActivity.getWindow();
    WindowManager.LayoutParams params = w.getAttributes();
    // Masks the flags word, so any nonzero result means the keep-screen-on bit is set.
    return (0 != (params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ));
  }

	void setFlagKeepScreenOn(final boolean awake) {
		// Window flags must be changed on the UI thread, so the change is posted there, and the
		// runnable captures the requested state.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
			Window w = mActivity.getWindow();
			if( awake )
				w.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			else
				w.clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
			}
		});
  }
}
