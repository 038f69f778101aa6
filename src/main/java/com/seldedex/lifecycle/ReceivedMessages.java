/*
 * Sends stored pending messages to JavaScript as a device event whenever the host activity resumes
 * or JavaScript asks for them, and lets JavaScript clear the store. Both paths read through the
 * same private helper.
 */
package com.seldedex.lifecycle;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.seldedex.utils.PendingMessagesUtil;

public class ReceivedMessages extends ReactContextBaseJavaModule implements LifecycleEventListener {
  private static final String TAG = "ReceivedMessages";

  private ReactApplicationContext mReactContext;

  public ReceivedMessages(ReactApplicationContext reactContext) {
    super(reactContext);
    mReactContext = reactContext;
    // Registering here makes onHostResume run on every resume of the host, so messages stored
    // while the app was in the background reach JavaScript on return.
    mReactContext.addLifecycleEventListener(this);
  }

  @ReactMethod
  public void checkForPending() {
    getPendingMessages();
  }

  @ReactMethod
  public void resetPending() {
    // Needs an attached activity, because its application context is what locates the store.
    PendingMessagesUtil.reset(getCurrentActivity().getApplicationContext());
  }

  @Override
  public void onHostResume() {
    getPendingMessages();
  }

  @Override
  public void onHostPause() {}

  @Override
  public void onHostDestroy() {}

  private void getPendingMessages() {
    String messages = PendingMessagesUtil.getMessages(getCurrentActivity().getApplicationContext());
    Log.d(TAG, "Pending messages: " + messages);

    // A null result emits nothing, while any other string, even an empty one, is sent under
    // pending_messages in a fetch_pending_messages event.
    if(messages != null) {
      WritableMap params = Arguments.createMap();
      params.putString("pending_messages", messages);
      mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("fetch_pending_messages", params);
    }
  }

  @Override
  public String getName() {
    return "ReceivedMessages";
  }
}
