/*
 * Runs the player's React Native package outside an app. It prints the native modules and view
 * managers the package creates, then builds the first manager's view in a Robolectric Activity and
 * drives its picture-in-picture. The order of steps matters: the React context is resumed with the
 * Activity before the view exists, and the licence server starts before the view so the player's
 * licence check has a server to reach. At the end the view is dropped before the server stops.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.valsafen.ReactValsaFenView;
import com.valsafen.ReactValsaFenViewManager;
import com.valsafen.TheoReactPackage;
import com.valsafen.android.internal.util2.ValsaFenConfigLoader;
import java.net.URI;
import java.util.List;
import licenseserver.LicenseServer;
import org.robolectric.Robolectric;

/**
 * Loads the player's React Native package, creates its player view as JavaScript renders it, and
 * drives the view's picture-in-picture: its params, and the media-control broadcasts of its buttons.
 */
final class ReactPlayerStart {
  private ReactPlayerStart() {}

  static void run(Context context) throws Exception {
    HostStart.section("TheoReactPackage");
    ReactApplicationContext reactContext = new ReactApplicationContext(context);
    TheoReactPackage pkg = new TheoReactPackage();
    // createNativeModules returns plain objects, so each one is cast to NativeModule to print its
    // name.
    for (Object module : pkg.createNativeModules(reactContext)) {
      System.out.println("native module " + ((NativeModule) module).getName() + " -> " + module.getClass().getName());
    }
    List<?> managers = pkg.createViewManagers(reactContext);
    for (Object manager : managers) {
      System.out.println("view manager " + ((ViewManager) manager).getName() + " -> " + manager.getClass().getName());
    }
    // A null context is tried on purpose, and only the NullPointerException's message is printed;
    // any other exception type escapes run.
    try {
      pkg.createNativeModules(null);
    } catch (NullPointerException e) {
      System.out.println("createNativeModules(null) -> " + e.getMessage());
    }

    HostStart.section("The player view");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Resuming the host gives the React context a current Activity before any view is created on
    // it.
    reactContext.onHostResume(activity);
    // The licence server of the manifest's VALSAFEN_LICENSE_URL is the stand-in, which refuses every licence.
    LicenseServer licenseServer = new LicenseServer(
        URI.create(ValsaFenConfigLoader.getMetaDataString(activity, "VALSAFEN_LICENSE_URL")).getPort());
    // The cast assumes the package lists the player view manager first; any other manager there
    // throws ClassCastException.
    ReactValsaFenViewManager manager = (ReactValsaFenViewManager) managers.get(0);
    // ViewManager.createView is the public entry that reaches the manager's createViewInstance.
    ReactValsaFenView view = manager.createView(new ThemedReactContext(reactContext, activity));
    activity.setContentView(view);
    // The JavaOnlyMap stands in the place of the prop map JavaScript would send, with the single
    // key startsAutomatically.
    manager.setPipConfig(view, JavaOnlyMap.of("startsAutomatically", true));
    System.out.println("createView -> " + view.getClass().getSimpleName() + " around " + view.getPlayerView().getClass().getSimpleName()
        + ", pipConfig {startsAutomatically: true} -> startsAutomatically " + view.getPipOptions().getStartsAutomatically());
    // Polls at most 50 times with 20 ms sleeps, about one second, and stops early once the player
    // reports an error.
    for (int i = 0; i < 50 && view.getPlayer().getError() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // Created through the public start, the player ends invalidated by the licence check.
    System.out.println("player error: " + view.getPlayer().getError());

    HostStart.section("Picture-in-picture");
    printParams(view.getPipController().buildPictureInPictureParams());
    // Each code goes out as the EXTRA_ACTION of a pip_media_control broadcast, and idling the main
    // looper delivers it. The player's paused state and time are printed after each code.
    for (int action : new int[] {1, 3, 2, 0}) {
      activity.sendBroadcast(new Intent("pip_media_control").putExtra("EXTRA_ACTION", action));
      shadowOf(Looper.getMainLooper()).idle();
      System.out.println("media control " + action + " -> paused " + view.getPlayer().isPaused() + ", time " + view.getPlayer().getCurrentTime());
    }
    // Only the view's PipController is disposed here; the view stays set as the Activity's
    // content.
    manager.onDropViewInstance(view);
    licenseServer.stop();
  }

  /**
   * Each action title is appended as a space, the title and a comma, so titles A and B print as
   * "actions A, B,".
   */
  private static void printParams(PictureInPictureParams params) {
    StringBuilder actions = new StringBuilder();
    for (RemoteAction action : params.getActions()) {
      actions.append(" ").append(action.getTitle()).append(",");
    }
    System.out.println("params: aspect ratio " + params.getAspectRatio() + ", source rect " + params.getSourceRectHint() + ", actions" + actions);
  }
}
