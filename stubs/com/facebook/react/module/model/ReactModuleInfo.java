// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react.module.model;

/**
 * Keeps the override, eager-init and C++ flags only for toString, with no getters, unlike React
 * Native's class.
 */
public class ReactModuleInfo {
  private final String name;
  private final String className;
  private final boolean canOverrideExistingModule;
  private final boolean needsEagerInit;
  private final boolean isCxxModule;
  private final boolean isTurboModule;

  public ReactModuleInfo(String name, String className, boolean canOverrideExistingModule,
      boolean needsEagerInit, boolean isCxxModule, boolean isTurboModule) {
    this.name = name;
    this.className = className;
    this.canOverrideExistingModule = canOverrideExistingModule;
    this.needsEagerInit = needsEagerInit;
    this.isCxxModule = isCxxModule;
    this.isTurboModule = isTurboModule;
  }

  public String name() { return name; }

  public String className() { return className; }

  public boolean isTurboModule() { return isTurboModule; }

  @Override
  public String toString() {
    return name + " (" + className + ", override=" + canOverrideExistingModule + ", eager=" + needsEagerInit
        + ", cxx=" + isCxxModule + ", turbo=" + isTurboModule + ")";
  }
}
