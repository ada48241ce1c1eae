// Stand-in for the native core engine's fetch callback, which the JavaScript side implements.
package com.valsafen.android.core.jsenv.http;

public interface RequestResultCallback {
  void onComplete(String requestId, RequestResult result);
}
