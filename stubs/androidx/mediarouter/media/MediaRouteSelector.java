// Stands in for androidx.mediarouter's MediaRouteSelector: which routes a chooser offers (here the
// cast receivers).
package androidx.mediarouter.media;

public final class MediaRouteSelector {
}
