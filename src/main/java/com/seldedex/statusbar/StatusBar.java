/*
 * A React Native module named "StatusBarAndroid" that sets the status bar color and reads it back
 * as a hex string, on Lollipop and later. It works on the Activity passed to the constructor.
 */
package com.seldedex.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class StatusBar extends ReactContextBaseJavaModule {

    Activity mActivity = null;

    public StatusBar(ReactApplicationContext reactContext, Activity currentActivity) {
        super(reactContext);
        this.mActivity = currentActivity;
    }

    @Override
    public String getName() {
        return "StatusBarAndroid";
    }

    @ReactMethod
    public void setColor(String color) {
        // Color.parseColor accepts strings such as "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on text it cannot parse.
        setStatusColor(Color.parseColor(color));
    }

    @ReactMethod
    public void getStatusBarColor(Promise promise) {
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                // The mask drops the alpha byte: 0xFF2196F3 & 0xFFFFFF gives 0x2196F3, which is
                // formatted as "#2196F3".
                promise.resolve(String.format("#%06X", (0xFFFFFF & mActivity.getWindow().getStatusBarColor())));
            }
        }catch (Exception e){
            promise.reject("null");
        }
    }

    void setStatusColor(final int color) {
        // Window changes are posted to the UI thread, because React methods are not called on that
        // thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    Window window = mActivity.getWindow();

                    // let the window draw the status bar background:
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // finally change the color
                    window.setStatusBarColor(color);
                }
            }
        });


    }

}
