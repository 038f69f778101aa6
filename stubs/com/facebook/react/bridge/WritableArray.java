// Stand-in for React Native's WritableArray: a JavaScript array that is built up.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap value);
}
