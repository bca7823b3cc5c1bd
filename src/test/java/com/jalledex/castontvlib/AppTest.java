package com.jalledex.castontvlib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.CastReceiverStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: a fresh app (project, Chromecast stand-in) each test, media put into the
 * media store as a device's scanner would, the main screen after its scan, and the stand-in
 * Chromecast selected through its route as the cast button's chooser does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Application app;
    ActivityController<WirelessTransferActivity> mainScreen;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // Drops the project singleton so each test builds a new one.
        TransferProject.g_mainProject = null;
        CastReceiverStandIn.messages.clear();
        CastReceiverStandIn.running = false;
        // A device's package manager has the manifest's icon for the app; the host's has none.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
    }

    @After
    public void stopServer() {
        // Each test's app starts its own server, so it is stopped after every test.
        WTApplication.getInstance().myHttpServer.stop();
    }

    /** A real JPEG of w x h in the media store, in the album folder; returns its ID. */
    String photo(String album, String name, int w, int h) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed at quality 90 gives a real JPEG that decoders accept.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The media store's ID is the last segment of the inserted item's URI.
        return MediaFiles.insert(app, file, album).getLastPathSegment();
    }

    /** A video (.mp4) or song (.mp3) of the given bytes in the media store; returns its ID. */
    String media(String name, byte[] bytes) throws Exception {
        File file = new File(folder.getRoot(), name);
        java.nio.file.Files.write(file.toPath(), bytes);
        // "" puts the file in no album.
        Uri uri = MediaFiles.insert(app, file, "");
        return uri.getLastPathSegment();
    }

    /** The main screen, started as the launcher does, once its library scan is done. */
    WirelessTransferActivity launch() {
        mainScreen = Robolectric.buildActivity(WirelessTransferActivity.class).setup();
        // The scan runs in the background; its toast marks the end.
        waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.scanlibdone)));
        return mainScreen.get();
    }

    /** Selects the stand-in Chromecast as the cast button's chooser does, until it is connected. */
    void connect() {
        MediaRouter.getInstance(app).selectRoute(CastReceiverStandIn.addRoute(app));
        waitUntil(() -> CastReceiverStandIn.running);
    }

    /** Runs what the main looper has queued. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    static void waitUntil(BooleanSupplier condition) {
        // 500 tries with 20 ms sleeps gives about 10 seconds, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Runs what background threads posted before the condition is checked.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Asks the app's HTTP server on localhost; the connection, with its answer. */
    static HttpURLConnection get(String path, String range) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + WTApplication.nHttpServerPort + path).openConnection();
        // A Range header asks the server for part of the body.
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        // The request is sent only when the caller reads the response.
        return connection;
    }

    static byte[] body(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
