package ads.view;

import ad.K_2;

import android.graphics.Rect;

import com.ralnoro.ia.android.sdk.a_2;
import com.ralnoro.ia.android.sdk.c_2;

import kotlin.TuplesKt;

/**
 * Forwards each ad callback to the matching AdView event. Completion callbacks call super first.
 * Boolean "will" callbacks fire the event first, then return super's result unchanged.
 */
public final class AdEventListener extends c_2 {
   final AdView adView;

   AdEventListener(AdView adView) {
      super();
      this.adView = adView;
   }

   @Override
   public void a(a_2 ad) {
      super.a(ad);
      this.adView.getOnActionFinished().invoke(K_2.i());
   }

   @Override
   public void b(a_2 ad) {
      super.b(ad);
      this.adView.getOnClosed().invoke(K_2.i());
   }

   @Override
   public void c(a_2 ad) {
      super.c(ad);
      this.adView.getOnDefaultLoaded().invoke(K_2.i());
   }

   @Override
   public void d(a_2 ad) {
      super.d(ad);
      this.adView.getOnExpandFinished().invoke(K_2.i());
   }

   @Override
   public void e(a_2 ad, int errorCode, String description, String failingUrl) {
      super.e(ad, errorCode, description, failingUrl);
      // Failure payload keys are errorCode, description and failingUrl.
      this.adView.getOnLoadFailed().invoke(K_2.l(TuplesKt.to("errorCode", errorCode), TuplesKt.to("description", description), TuplesKt.to("failingUrl", failingUrl)));
   }

   @Override
   public void f(a_2 ad) {
      super.f(ad);
      this.adView.getOnLoaded().invoke(K_2.i());
   }

   @Override
   public void g(a_2 ad) {
      super.g(ad);
      this.adView.getOnResizeFinished().invoke(K_2.i());
   }

   @Override
   public boolean h(a_2 ad, String url) {
      this.adView.getOnWillBeginAction().invoke(K_2.f(TuplesKt.to("url", url)));
      return super.h(ad, url);
   }

   @Override
   public boolean i(a_2 ad) {
      this.adView.getOnWillClose().invoke(K_2.i());
      return super.i(ad);
   }

   @Override
   public boolean j(a_2 ad, String url) {
      this.adView.getOnWillExpand().invoke(K_2.f(TuplesKt.to("url", url)));
      return super.j(ad, url);
   }

   @Override
   public boolean k(a_2 ad, Rect rect) {
      int width;
      // A null rect is reported as width 0 and height 0 rather than failing.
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

      this.adView.getOnWillResize().invoke(K_2.l(TuplesKt.to("width", width), TuplesKt.to("height", height)));
      return super.k(ad, rect);
   }
}
