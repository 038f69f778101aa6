// Stand-in for React Native's ReactContext. There is no JavaScript engine here: the native modules
// and view managers are kept for the JS side to find, and each event emitted to JavaScript is kept,
// name and payload in order, for the JS side to read.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<ViewManager> mViewManagers = new ArrayList<>();
    private final List<Map.Entry<String, Object>> mEmittedEvents = new CopyOnWriteArrayList<>();
    private Activity mCurrentActivity;

    private final DeviceEventManagerModule.RCTDeviceEventEmitter mEventEmitter =
        new DeviceEventManagerModule.RCTDeviceEventEmitter() {
            @Override
            public void emit(String eventName, Object data) {
                mEmittedEvents.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
            }
        };

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * A listener added while the host is resumed gets no onHostResume here until the next resume,
     * whereas React Native calls it at once.
     */
    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * Only the device event emitter is available here and any other interface throws, whereas
     * React Native hands out a proxy for any registered JavaScript module.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(mEventEmitter);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public Collection<NativeModule> getNativeModules() {
        return mNativeModules;
    }

    public Collection<ViewManager> getViewManagers() {
        return mViewManagers;
    }

    /** The events emitted to JavaScript so far, oldest first. */
    public List<Map.Entry<String, Object>> getEmittedEvents() {
        return mEmittedEvents;
    }

    public void register(List<NativeModule> modules, List<ViewManager> viewManagers) {
        mNativeModules.addAll(modules);
        mViewManagers.addAll(viewManagers);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }
}
