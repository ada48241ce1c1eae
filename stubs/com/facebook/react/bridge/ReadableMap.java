// Stands in for React Native's ReadableMap (com.facebook.react.bridge.ReadableMap): a JavaScript object handed to native code.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    boolean getBoolean(String name);
}
