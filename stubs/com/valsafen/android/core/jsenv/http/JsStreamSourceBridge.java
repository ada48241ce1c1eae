// Stand-in for the native core engine's stream source, into which fetched bodies are written.
package com.valsafen.android.core.jsenv.http;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class JsStreamSourceBridge {
  private final ByteBuffer buffer;
  final ByteArrayOutputStream received = new ByteArrayOutputStream();
  boolean closed;
  ErrorType errorType;

  public JsStreamSourceBridge(int capacity) {
    buffer = ByteBuffer.allocateDirect(capacity);
  }

  public ByteBuffer getBuffer() {
    return buffer;
  }

  /** Takes the count bytes that the reader put at the start of the shared buffer. */
  public synchronized void onBytes(int count) {
    ByteBuffer view = buffer.duplicate();
    view.rewind();
    byte[] bytes = new byte[count];
    view.get(bytes);
    received.write(bytes, 0, count);
  }

  public synchronized void onClose() {
    closed = true;
  }

  public synchronized void onError(ErrorType type, String message) {
    errorType = type;
  }
}
