package start;

import android.content.Context;
import android.view.View;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.ads.OmidFriendlyObstruction;
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose;
import com.valsafen.android.api.ads.ima.GoogleImaIntegration;
import com.valsafen.android.api.ads.ima.GoogleImaIntegrationFactory;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.ads.AdsEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;
import com.valsafen.android.internal.t.ErrorEvent;

/**
 * The ads of a player view as an app uses them: it adds the Google IMA integration, asks what
 * plays and is scheduled, registers a friendly obstruction and a server-side integration whose
 * factory fails. The player itself ends invalidated by the licence check; IMA ads play in the
 * tests, behind it.
 */
final class AdsStart {
  private AdsStart() {}

  static void run(Context context) {
    HostStart.section("Player ads");
    ValsaFenView view = new ValsaFenView(context);
    GoogleImaIntegration ima = GoogleImaIntegrationFactory.createGoogleImaIntegration(view);
    view.getPlayer().addIntegration(ima);
    System.out.println("added integration: " + ima.getType());
    Ads ads = view.getPlayer().getAds();
    ads.addEventListener(AdsEventTypes.AD_ERROR,
        (EventListener<AdsEvent>) event -> System.out.println("aderror: " + ((ErrorEvent) event).getMessage()));
    ads.getOmid().addFriendlyObstruction(
        new OmidFriendlyObstruction(new View(context), OmidFriendlyObstructionPurpose.VIDEO_CONTROLS, "controls"));
    ads.registerServerSideIntegration("example", controller -> {
      throw new IllegalStateException("no ad server for " + controller.getIntegrationId());
    });
    System.out.println("isPlaying: " + ads.isPlaying() + ", current ads: " + ads.getCurrentAds()
        + ", scheduled ads: " + ads.getScheduledAds() + ", current ad break: " + ads.getCurrentAdBreak());
  }
}
