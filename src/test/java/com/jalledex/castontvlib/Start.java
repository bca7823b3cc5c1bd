package com.jalledex.castontvlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.CastReceiverStandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, its host here, as Android would: the manifest's
 * application (WTApplication starts the HTTP server), then the launcher activity. Settings:
 * castontv.media (a folder put into the media store first), castontv.cast=true (selects the
 * stand-in Chromecast as the cast button's chooser would), castontv.wait (seconds to keep the
 * server answering). Run it with: mvn -q test -Dtest=Start -Dcastontv.media=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device's package manager has the manifest's icon for the app; the host's has none.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
        // The files are inserted before the activity is built, so the library scan awaited below
        // can find them.
        String media = System.getProperty("castontv.media");
        if (media != null) {
            System.out.println("Media files put into the media store: " + MediaFiles.insertFolder(app, new File(media)));
        }

        // The activity class comes from the manifest's launcher intent, not a fixed name. With no
        // launcher activity the intent is null and the start throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // This waits up to 10 s for the scan-done toast. On timeout the run goes on without
        // failing.
        waitFor(10, app.getString(R.string.scanlibdone));

        if (Boolean.getBoolean("castontv.cast")) {
            MediaRouter.getInstance(activity).selectRoute(CastReceiverStandIn.addRoute(activity));
            waitFor(10, "Chromecast connected successfully.");
        }

        System.out.println("Title: " + activity.getTitle());
        android.app.ActionBar bar = activity.getActionBar();
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("Tab: " + bar.getTabAt(i).getText() + (bar.getSelectedNavigationIndex() == i ? " (selected)" : ""));
        }
        printRows("Photo tab", activity.findViewById(R.id.photolistview));
        printRows("Video tab", activity.findViewById(R.id.PhoneVideoList));
        // Only AlertDialogs still showing are printed. Dismissed ones stay in the shown list.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        if (Boolean.getBoolean("castontv.cast")) {
            System.out.println("Chromecast received: " + CastReceiverStandIn.messages);
        }

        // The default is 0 seconds, so waitFor returns at once and the run ends.
        long seconds = Long.getLong("castontv.wait", 0);
        System.out.println("HTTP server answering on localhost:" + WTApplication.nHttpServerPort + " for " + seconds + " s");
        // A null toast never matches, so this always waits the full time.
        waitFor(seconds, null);
        System.out.flush();
    }

    /**
     * The view must be a ListView whose rows have txtTitle and txtSize. A null convertView makes
     * the adapter build each row anew.
     */
    static void printRows(String name, View view) {
        ListView list = (ListView) view;
        System.out.println(name + ": " + list.getAdapter().getCount() + " rows");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txtTitle)).getText()
                    + " | " + ((TextView) row.findViewById(R.id.txtSize)).getText());
        }
    }

    /**
     * This is kept across waitFor calls, so a toast seen by an earlier wait is neither printed nor
     * matched again.
     */
    static Toast lastToast;

    /**
     * Runs the main looper for up to the given seconds, or until a toast with that text shows;
     * prints each toast that shows.
     */
    static void waitFor(long seconds, String toast) throws InterruptedException {
        // For example, 10 s ends 10000 ms after now.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Posted main-thread work, such as a client's connection report, runs only here.
            shadowOf(Looper.getMainLooper()).idle();
            // Toasts are compared by identity, so a new toast with the same text still counts.
            if (ShadowToast.getLatestToast() != lastToast) {
                lastToast = ShadowToast.getLatestToast();
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
                if (ShadowToast.getTextOfLatestToast().equals(toast)) {
                    return;
                }
            }
            // The 50 ms pause leaves time to the app's other threads between looper runs.
            Thread.sleep(50);
        }
    }
}
