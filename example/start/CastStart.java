/*
 * Builds a player view under a license configuration that points at a local license server, and
 * asks for a cast integration before the app's manifest names a cast options provider. It then
 * writes that manifest metadata, installs a Play services package and initializes GlobalCast with
 * the activity, and asks for the integration again. It adds that integration to the player and
 * starts casting, picks the first receiver from the dialog that opens, then stops. The main looper
 * is idled after each step, so the state-change events print in order. The license server is
 * stopped in a finally block.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.cast.framework.OptionsProvider;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.cast.CastConfiguration;
import com.valsafen.android.api.cast.CastIntegration;
import com.valsafen.android.api.cast.CastIntegrationFactory;
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes;
import com.valsafen.android.internal.cast.GlobalCast;

import licenseserver.LicenseServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Casts a player view as an app would: the app names its cast options provider in its manifest and
 * the device has Play services; the app makes the view's cast integration, adds it to the player
 * and starts casting, the user picks the receiver, then the app stops. Prints the cast states.
 */
final class CastStart {
  private CastStart() {}

  /** The app's cast options, named in its manifest. */
  public static final class Options implements OptionsProvider {}

  static void run(Application app) throws Exception {
    HostStart.section("Cast");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Stopped in the finally block even if casting throws.
    LicenseServer licenseServer = new LicenseServer(0);
    try {
      // The license URL points the player's license check at the local server.
      cast(app, activity, new ValsaFenConfig.Builder().license("any").licenseUrl(licenseServer.licenseUrl()).build());
    } finally {
      licenseServer.stop();
    }
  }

  private static void cast(Application app, Activity activity, ValsaFenConfig config) {
    ValsaFenView view = new ValsaFenView(activity, config);
    CastConfiguration configuration = new CastConfiguration.Builder().build();
    // Prints whatever the factory returns when no options provider is named.
    System.out.println("without the app's options provider: " + CastIntegrationFactory.createCastIntegration(view, configuration));

    // The internal mutable package info is edited, so later lookups of this package's metadata see
    // the change.
    ApplicationInfo appInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
    // An app may have no metadata bundle, so one is created before the key is written.
    if (appInfo.metaData == null) {
      appInfo.metaData = new Bundle();
    }
    // The value is the binary name of the nested Options class, which cast setup reads from the
    // manifest.
    appInfo.metaData.putString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME", Options.class.getName());
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    // Installing a package with this name lets the check for Play services on the device succeed.
    shadowOf(app.getPackageManager()).installPackage(playServices);
    // GlobalCast is initialized only after the metadata and the package exist, so its setup can
    // find both.
    GlobalCast.init(activity);

    CastIntegration cast = CastIntegrationFactory.createCastIntegration(view, configuration);
    System.out.println("cast integration: " + cast.getCastStrategy());
    view.getPlayer().addIntegration(cast);
    cast.addEventListener(ChromecastEventTypes.STATECHANGE, event -> System.out.println("cast state: " + event.getState()));
    System.out.println("state " + cast.getState());

    cast.start();
    // Idling lets start() post and show the receiver chooser dialog.
    shadowOf(Looper.getMainLooper()).idle();
    ListView receivers = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    System.out.println("receivers offered: " + receivers.getAdapter().getItem(0));
    // Clicks list position 0 with id 0 and no item view, choosing the first receiver offered.
    receivers.performItemClick(null, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("casting: " + cast.isCasting() + " to " + cast.getReceiverName());

    cast.stop();
    // Idling after stop() delivers the state change before isCasting is printed.
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("casting: " + cast.isCasting());
  }
}
