/*
 * Plays a small MP3 from a local HTTP server in a player view inside a Robolectric Activity, and
 * prints each player event as it fires. The Activity is built first because the licence URL is
 * read from its manifest metadata. The licence server then starts on that URL's port, and the
 * media server starts on a free loopback port, before any view exists. Listeners are added before
 * setSource so the first source and load events are heard. The main looper is pumped by hand until
 * a licence error arrives or ten seconds pass, and the finally block stops both servers even when
 * a step throws.
 */
package start;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.ErrorEvent;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.internal.util2.ValsaFenConfigLoader;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import licenseserver.LicenseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The player SDK's short example: a player view in an Activity, a source set, the events printed.
 * The licence server of the manifest's VALSAFEN_LICENSE_URL is the stand-in, which refuses every
 * licence, so the player ends invalidated with its licence error. Run it with the README's command;
 * it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manifest URL must carry an explicit port, because URI.getPort returns -1 when it has
        // none.
        int port = URI.create(ValsaFenConfigLoader.getMetaDataString(activity, "VALSAFEN_LICENSE_URL")).getPort();
        LicenseServer licenseServer = new LicenseServer(port);
        // The response body is 65,536 zero bytes; only its length reaches the HTTP exchange.
        byte[] media = new byte[64 * 1024];
        // Port 0 lets the system pick a free port, which is read back when the source URL is
        // built; a backlog of 0 asks for the system default.
        HttpServer mediaServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mediaServer.createContext("/example.mp3", exchange -> {
            // Passing the array length sends a fixed Content-Length of 65,536, and closing the
            // body stream at the end of the try completes the exchange.
            exchange.sendResponseHeaders(200, media.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(media);
            }
        });
        mediaServer.start();
        // Robolectric's shadow media player decodes nothing, so every data source is described as
        // 10,000 ms long with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        try {
            ValsaFenView view = new ValsaFenView(activity);
            activity.setContentView(view);
            Player player = view.getPlayer();
            // These seven event types are printed by name only; ERROR also gets its own listener
            // further down.
            List<EventType<? extends PlayerEvent>> types = Arrays.asList(PlayerEventTypes.SOURCECHANGE,
                    PlayerEventTypes.LOADSTART, PlayerEventTypes.DURATIONCHANGE, PlayerEventTypes.PLAY,
                    PlayerEventTypes.PLAYING, PlayerEventTypes.PAUSE, PlayerEventTypes.ERROR);
            for (EventType<? extends PlayerEvent> type : types) {
                // The lambda captures each loop's own type, so each listener prints the type it
                // was registered for.
                player.addEventListener(type, event -> System.out.println("event: " + type));
            }
            // A one-element array lets the error lambda set a flag that the polling loop below
            // reads.
            boolean[] licenceError = {false};
            player.addEventListener(PlayerEventTypes.ERROR, (ErrorEvent event) -> {
                System.out.println("  error: " + event.getErrorObject().getMessage());
                // With |= the flag stays true once a licence error has been seen, even if a later
                // error carries another code.
                licenceError[0] |= event.getErrorObject().getCode() == com.valsafen.android.api.error.ErrorCode.LICENSE_ERROR;
            });

            // Autoplay is set before the source so the player may start playing without a separate
            // play call.
            player.setAutoplay(true);
            String src = "http://127.0.0.1:" + mediaServer.getAddress().getPort() + "/example.mp3";
            player.setSource(new SourceDescription.Builder(new TypedSource.Builder(src).type(SourceType.MP3).build()).build());
            System.out.println("source set: " + src);

            // The deadline is ten seconds from now, which bounds the wait when no licence error
            // arrives.
            long end = System.currentTimeMillis() + 10_000;
            while (!licenceError[0] && System.currentTimeMillis() < end) {
                // Tasks posted to the Robolectric main looper run only when it is idled here;
                // without this call no event listener would fire. The sleep gives threads off the
                // looper time to progress.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // This fixed pause lets work still running off the main looper finish before the error
            // and the licence server's reports are printed; the looper is not idled during it.
            Thread.sleep(1500);
            System.out.println("player error: " + player.getError());
            System.out.println("analytics reports: " + licenseServer.reports());
        } finally {
            // A delay of 0 stops the media server without waiting for open exchanges.
            mediaServer.stop(0);
            licenseServer.stop();
        }
    }
}
