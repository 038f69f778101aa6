// Stand-in for React Native's ViewManager: makes the native view of a JavaScript component and sets
// its properties, as React's UI manager does when JavaScript renders the component.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void updateProperty(T view, String propName, Object value) {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && prop.name().equals(propName)) {
                try {
                    method.invoke(this, view, value);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Setting " + propName + " failed", e);
                }
            }
        }
        throw new IllegalArgumentException(getName() + " has no property " + propName);
    }
}
