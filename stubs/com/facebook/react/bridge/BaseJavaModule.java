// Stand-in for React Native's BaseJavaModule: a native module with constants exported to JavaScript.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {
    public Map<String, Object> getConstants() {
        return null;
    }
}
