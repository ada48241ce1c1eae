/*
 * Hosts an ad as an Expo native view. The constructor builds an inner AdWebView, adds it as the
 * only child and keeps it, and that inner view's delegate forwards ad SDK callbacks back to this
 * view's eleven event callbacks. Callers set the spot and view IDs through the setters and then
 * call loadAd, which copies the view ID into the inner view and starts loading the spot. Each
 * event getter resolves its callback from a dispatcher field paired with one entry of the shared
 * property-reference array.
 */
package ads.view;

import expo.modules.kotlin.AppContext;

import android.content.Context;

import app.ad.SpotAdView;

import expo.modules.kotlin.viewevent.EventDispatcherKt;
import expo.modules.kotlin.viewevent.ViewEventCallback;
import expo.modules.kotlin.viewevent.ViewEventDelegate;
import expo.modules.kotlin.views.ExpoView;

import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AdView extends ExpoView {
   private AdWebView adView;
   /**
    * Each dispatcher is created for this view with a null second argument. It yields a
    * ViewEventCallback only when read through its getter together with the matching property
    * reference.
    */
   private final ViewEventDelegate onActionFinished$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onClosed$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onDefaultLoaded$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onExpandFinished$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onLoadFailed$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onLoaded$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onResizeFinished$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onWillBeginAction$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onWillClose$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onWillExpand$delegate = EventDispatcherKt.EventDispatcher(this, null);
   private final ViewEventDelegate onWillResize$delegate = EventDispatcherKt.EventDispatcher(this, null);
   // Property references passed to the event delegates
   static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(AdView.class, "onLoaded", "getOnLoaded()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onDefaultLoaded", "getOnDefaultLoaded()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onLoadFailed", "getOnLoadFailed()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onWillBeginAction", "getOnWillBeginAction()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onActionFinished", "getOnActionFinished()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onWillResize", "getOnWillResize()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onResizeFinished", "getOnResizeFinished()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onWillExpand", "getOnWillExpand()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onExpandFinished", "getOnExpandFinished()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onWillClose", "getOnWillClose()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0)), Reflection.property1(new PropertyReference1Impl(AdView.class, "onClosed", "getOnClosed()Lexpo/modules/kotlin/viewevent/ViewEventCallback;", 0))};
   /**
    * Read by loadAd and handed to the inner view through setId; it stays null until setViewID is
    * called.
    */
   private String viewId;
   /**
    * Spot passed to the inner view's load call. loadAd forwards whatever is stored here, including
    * null if setSpotID was never called.
    */
   private String spotId;

   public AdView(Context context, AppContext appContext) {
      super(context, appContext);
      // The inner view takes appContext because its constructor gets the activity from it.
      // `this.new` binds the inner view to this outer view so that its delegate can report events
      // here.
      AdView.AdWebView adView = this.new AdWebView(appContext);
      this.addView(adView);
      this.adView = adView;
   }

   /**
    * The ID is set on the inner view before load is called, and the second argument to load is
    * always null here. Calling loadAd again reuses the same inner view, since the field is never
    * reassigned.
    */
   public final void loadAd() {
      this.adView.setId(this.viewId);
      this.adView.load(this.spotId, null);
   }

   public final ViewEventCallback getOnActionFinished() {
      // Index 4 in delegatedProperties is the onActionFinished reference. Each getter below uses
      // the index of its own name in that array, from 0 for onLoaded to 10 for onClosed, so
      // reordering the array means updating every getter.
      return this.onActionFinished$delegate.getValue(this, delegatedProperties[4]);
   }

   public final ViewEventCallback getOnClosed() {
      return this.onClosed$delegate.getValue(this, delegatedProperties[10]);
   }

   public final ViewEventCallback getOnDefaultLoaded() {
      return this.onDefaultLoaded$delegate.getValue(this, delegatedProperties[1]);
   }

   public final ViewEventCallback getOnExpandFinished() {
      return this.onExpandFinished$delegate.getValue(this, delegatedProperties[8]);
   }

   public final ViewEventCallback getOnLoadFailed() {
      return this.onLoadFailed$delegate.getValue(this, delegatedProperties[2]);
   }

   public final ViewEventCallback getOnLoaded() {
      return this.onLoaded$delegate.getValue(this, delegatedProperties[0]);
   }

   public final ViewEventCallback getOnResizeFinished() {
      return this.onResizeFinished$delegate.getValue(this, delegatedProperties[6]);
   }

   public final ViewEventCallback getOnWillBeginAction() {
      return this.onWillBeginAction$delegate.getValue(this, delegatedProperties[3]);
   }

   public final ViewEventCallback getOnWillClose() {
      return this.onWillClose$delegate.getValue(this, delegatedProperties[9]);
   }

   public final ViewEventCallback getOnWillExpand() {
      return this.onWillExpand$delegate.getValue(this, delegatedProperties[7]);
   }

   public final ViewEventCallback getOnWillResize() {
      return this.onWillResize$delegate.getValue(this, delegatedProperties[5]);
   }

   public final String getSpotID() {
      return this.spotId;
   }

   public final String getViewID() {
      return this.viewId;
   }

   public final void setSpotID(String spotID) {
      this.spotId = spotID;
   }

   public final void setViewID(String viewID) {
      this.viewId = viewID;
   }

    /**
     * Inner ad view, created once per AdView. Its constructor installs an AdEventListener on the
     * enclosing AdView so that SDK callbacks raise that view's events.
     */
    public final class AdWebView extends SpotAdView {
        private String viewId;

        public AdWebView(AppContext appContext) {
            super(appContext.getThrowingActivity());
            this.setDelegate(new AdEventListener(AdView.this));
        }

        public final String getViewId() {
            return this.viewId;
        }

        /**
         * This body only stores the string in viewId and never calls the integer View.setId(int).
         */
        public final void setId(String viewId) {
            this.viewId = viewId;
        }
    }
}
