// Stands in for React Native's image cache policy (the JavaScript Image source's cache values), which the app's CacheRequest keeps in this package.
package cachecontrol;

public enum CacheControl {
    DEFAULT,
    RELOAD,
    FORCE_CACHE,
    ONLY_IF_CACHED
}
