/*
 * Lets JavaScript open the system share chooser with a plain-text message and an optional subject,
 * then report back through a callback.
 */
package com.seldedex.share;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class ShareModule extends ReactContextBaseJavaModule {

    public ShareModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BBDShare";
    }

    /**
     Opens the system share sheet with the message as plain text
     */
    @ReactMethod
    public void share(ReadableMap content, Callback callback) {
        // message is read on every call, while title is read only when the key is present and
        // otherwise stays null.
        String message = content.getString("message");

        String title = null;
        if (content.hasKey("title")) {
            title = content.getString("title");
        }

        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, message);
        if (title != null) {
            // The subject extra is added only when a title was given.
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        // The chooser is started from the current activity; with a null title the chooser shows no
        // custom heading.
        getCurrentActivity().startActivity(Intent.createChooser(intent, title));

        // Reports true as soon as the chooser is launched; it does not tell whether the user
        // actually shared anything.
        callback.invoke(true);
    }
}
