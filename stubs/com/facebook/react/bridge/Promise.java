// Stand-in for React Native's bridge Promise: a JavaScript promise that native code settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(Throwable reason);
}
