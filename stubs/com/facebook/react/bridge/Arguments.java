// Stand-in for React Native's Arguments: makes the bridge's map and array values.
package com.facebook.react.bridge;

public class Arguments {
    /**
     * Gives a JavaOnlyMap, where React Native gives a WritableNativeMap.
     */
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
