// Stand-in for the native core engine's runtime (com.tns): only what this project calls.
package com.tns;

public final class Runtime {
  private Runtime() {}

  /** The stand-in engine runs no debuggable JavaScript runtime. */
  public static boolean isDebuggable() {
    return false;
  }
}
