/*
 * Bridges the ad SDK's delegate callbacks to the events of an AdView. Each overridden callback
 * looks up one event callback on the stored view and invokes it with a map payload. The lifecycle
 * callbacks (shown, closed, no ad, expanded, error, loaded, collapsed) first run the base
 * implementation and then dispatch. The should… hooks dispatch first and then return whatever the
 * base class decides, so the emitted event never changes that decision. Most events carry an empty
 * map, while error, URL and resize events carry named values.
 */
package ads.view;

import kotlin.collections.MapsKt;

import android.graphics.Rect;

import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;

import kotlin.TuplesKt;

public final class AdEventListener extends AdDelegate {
   /**
    * The view whose event callbacks receive every dispatch; the constructor sets it once and
    * nothing replaces it.
    */
   final AdView adView;

   AdEventListener(AdView adView) {
      super();
      this.adView = adView;
   }

   @Override
   public void onShown(AbstractAd ad) {
      super.onShown(ad);
      this.adView.getOnActionFinished().invoke(MapsKt.emptyMap());
   }

   @Override
   public void onClosed(AbstractAd ad) {
      super.onClosed(ad);
      this.adView.getOnClosed().invoke(MapsKt.emptyMap());
   }

   @Override
   public void onNoAd(AbstractAd ad) {
      super.onNoAd(ad);
      this.adView.getOnDefaultLoaded().invoke(MapsKt.emptyMap());
   }

   @Override
   public void onExpanded(AbstractAd ad) {
      super.onExpanded(ad);
      this.adView.getOnExpandFinished().invoke(MapsKt.emptyMap());
   }

   @Override
   public void onError(AbstractAd ad, int errorCode, String description, String failingUrl) {
      super.onError(ad, errorCode, description, failingUrl);
      this.adView.getOnLoadFailed().invoke(MapsKt.mapOf(TuplesKt.to("errorCode", errorCode), TuplesKt.to("description", description), TuplesKt.to("failingUrl", failingUrl)));
   }

   @Override
   public void onLoaded(AbstractAd ad) {
      super.onLoaded(ad);
      this.adView.getOnLoaded().invoke(MapsKt.emptyMap());
   }

   @Override
   public void onCollapsed(AbstractAd ad) {
      super.onCollapsed(ad);
      this.adView.getOnResizeFinished().invoke(MapsKt.emptyMap());
   }

   @Override
   public boolean shouldOverrideUrl(AbstractAd ad, String url) {
      this.adView.getOnWillBeginAction().invoke(MapsKt.mapOf(TuplesKt.to("url", url)));
      return super.shouldOverrideUrl(ad, url);
   }

   @Override
   public boolean shouldClose(AbstractAd ad) {
      this.adView.getOnWillClose().invoke(MapsKt.emptyMap());
      return super.shouldClose(ad);
   }

   @Override
   public boolean shouldOpenUrl(AbstractAd ad, String url) {
      this.adView.getOnWillExpand().invoke(MapsKt.mapOf(TuplesKt.to("url", url)));
      return super.shouldOpenUrl(ad, url);
   }

   @Override
   public boolean shouldResize(AbstractAd ad, Rect rect) {
      // A null rect is reported as width 0 and height 0. Otherwise, for example, a rect from
      // (10,20) to (330,270) gives width 320 and height 250.
      int width;
      if (rect != null) {
         width = rect.width();
      } else {
         width = 0;
      }

      int height;
      if (rect != null) {
         height = rect.height();
      } else {
         height = 0;
      }

      this.adView.getOnWillResize().invoke(MapsKt.mapOf(TuplesKt.to("width", width), TuplesKt.to("height", height)));
      return super.shouldResize(ad, rect);
   }
}
