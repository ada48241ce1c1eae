// Stands in for React Native's Dynamic (com.facebook.react.bridge.Dynamic): a JavaScript value of a type known only at run time.
package com.facebook.react.bridge;

public interface Dynamic {
    String asString();
}
