package start;

import android.content.Context;
import android.view.View;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.ads.OmidFriendlyObstruction;
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.ads.AdsEvent;
import com.valsafen.android.api.event.ads.AdsEventTypes;
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription;
import com.valsafen.android.internal.t.ErrorEvent;

/**
 * The ads of a player view as an app uses them: it asks what plays and is scheduled, registers a
 * friendly obstruction and a server-side integration whose factory fails, and schedules an IMA tag
 * that no ad integration of this player takes. The player itself ends invalidated by the licence
 * check; IMA ads play in the tests, behind it.
 */
final class AdsStart {
  private AdsStart() {}

  static void run(Context context) {
    HostStart.section("Player ads");
    Ads ads = new ValsaFenView(context).getPlayer().getAds();
    ads.addEventListener(AdsEventTypes.AD_ERROR,
        (EventListener<AdsEvent>) event -> System.out.println("aderror: " + ((ErrorEvent) event).getMessage()));
    ads.getOmid().addFriendlyObstruction(
        new OmidFriendlyObstruction(new View(context), OmidFriendlyObstructionPurpose.VIDEO_CONTROLS, "controls"));
    ads.registerServerSideIntegration("example", controller -> {
      throw new IllegalStateException("no ad server for " + controller.getIntegrationId());
    });
    ads.schedule(new GoogleImaAdDescription("https://ads.example/vast.xml", "start"));
    System.out.println("isPlaying: " + ads.isPlaying() + ", current ads: " + ads.getCurrentAds()
        + ", scheduled ads: " + ads.getScheduledAds() + ", current ad break: " + ads.getCurrentAdBreak());
  }
}
