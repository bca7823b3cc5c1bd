/*
 * Drives the photo browser screen end to end: browse() fills one album with three selected photos,
 * connects, taps a row of the Photo tab and builds the activity from the intent that tap started.
 * Each test then clicks the screen's buttons and, through click(), waits for the running total of
 * messages the receiver holds before the next step, so messages are checked in click order. The
 * fields a, b and c carry the photo ids from browse() to the assertions, and selected holds the
 * album's selection list, which tests edit while the screen is open.
 */
package com.jalledex.castontvlib;

import static com.jalledex.castontvlib.CastTest.assertSent;
import static com.jalledex.castontvlib.CastTest.cast;
import static com.jalledex.castontvlib.CastTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.cast.CastReceiverStandIn;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: a listed photo opens BrowsePhotoActivity, whose controls cast photos and the slideshow. */
public class BrowseTest extends AppTest {
    String a, b, c;
    /**
     * The list returned by the album, kept so a test can change the selection after the screen is
     * open.
     */
    List<AlbumPhotoInfo> selected;

    @Test
    public void tapOpensBrowseWhoseControlsStepWrapPlayAndPause() throws Exception {
        BrowsePhotoActivity browse = browse(1);
        ImageView image = (ImageView) browse.findViewById(R.id.imageViewBrowse);
        Drawable shown = image.getDrawable();
        assertNotNull(shown);

        // Opened on row 1 (b), Next casts c and Next again wraps to a; Previous goes back to c and
        // then b, so the first four messages are c, a, c, b.
        click(browse, R.id.buttonNext, 1);
        // Waiting on the drawable checks that the shown image follows the step, not only the cast
        // message.
        waitUntil(() -> image.getDrawable() != shown);
        click(browse, R.id.buttonNext, 2);
        click(browse, R.id.buttonPrevious, 3);
        click(browse, R.id.buttonPrevious, 4);

        Button playPause = (Button) browse.findViewById(R.id.buttonPlayPause);
        assertEquals("Play", playPause.getText().toString());
        // Play sends two messages, clear_music_array and then autoplay of the current photo b, so
        // the count jumps from 4 to 6; Pause adds one manual_advance of b for 7.
        click(browse, R.id.buttonPlayPause, 6);
        assertEquals("Pause", playPause.getText().toString());
        click(browse, R.id.buttonPlayPause, 7);
        assertEquals("Play", playPause.getText().toString());

        assertSent(full(c, "manual_advance"), full(a, "manual_advance"), full(c, "manual_advance"),
                full(b, "manual_advance"), "{media_control:'clear_music_array'}", full(b, "autoplay"),
                full(b, "manual_advance"));
    }

    @Test
    public void shrunkSelectionCastsTheFirstAndEmptyOneNothing() throws Exception {
        BrowsePhotoActivity browse = browse(2);
        TransferProject prj = TransferProject.MainProject();

        // the cursor (2) outruns a selection of one: the slideshow and the pause cast photo 0
        selected.subList(1, 3).clear();
        // The counts 2 and 3 are running totals: Play yields clear_music_array and autoplay of a,
        // and Pause one manual_advance of a.
        click(browse, R.id.buttonPlayPause, 2);
        click(browse, R.id.buttonPlayPause, 3);
        assertEquals(0, prj.nCurrentPosition);

        // nothing selected: the steps neither cast nor move the cursor
        selected.clear();
        prj.nCurrentPosition = 1;
        browse.findViewById(R.id.buttonNext).performClick();
        browse.findViewById(R.id.buttonPrevious).performClick();
        // No message is expected here, so there is nothing to wait for; idle() runs the posted UI
        // work before the cursor is checked.
        idle();
        assertEquals(1, prj.nCurrentPosition);
        assertSent("{media_control:'clear_music_array'}", full(a, "autoplay"), full(a, "manual_advance"));
    }

    @Test
    public void nextDuringTheSlideshowCastsTheNextPhotoAndDestroyEndsTheWorker() throws Exception {
        BrowsePhotoActivity browse = browse(0);
        // From row 0, Play gives clear_music_array and autoplay of a (total 2), and Next while
        // playing casts b as a manual_advance (total 3).
        click(browse, R.id.buttonPlayPause, 2);
        click(browse, R.id.buttonNext, 3);
        assertSent("{media_control:'clear_music_array'}", full(a, "autoplay"), full(b, "manual_advance"));

        // destroying the main screen ends the slideshow's worker
        Thread worker = null;
        // Takes the castThread of the CastPhotoFragment attached to the main screen; if several
        // were attached, the last one listed would win.
        for (Fragment fragment : mainScreen.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CastPhotoFragment) {
                worker = ((CastPhotoFragment) fragment).castThread;
            }
        }
        mainScreen.pause().stop().destroy();
        // join waits at most 2000 ms, so a worker that never ends fails the isAlive check instead
        // of hanging the test.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    /** Three photos of one album selected, connected; taps the Photo tab's row and opens what it starts. */
    BrowsePhotoActivity browse(int row) throws Exception {
        // A landscape, a portrait and a square photo in the one album Trip; photo() returns each
        // one's id.
        a = photo("Trip", "a.jpg", 64, 48);
        b = photo("Trip", "b.jpg", 48, 64);
        c = photo("Trip", "c.jpg", 64, 64);
        WirelessTransferActivity main = launch();
        connect();
        TransferProject.MainProject().nPhotoDuration = 60; // one slideshow tick per test
        // All three photos share one folder, so the library holds one album and the first map
        // value is Trip.
        AlbumItem album = TransferProject.MainProject().myMediaLib.libMap.values().iterator().next();
        selected = album.getSelectedPhotoArrayList();
        // Adds the photos in a, b, c order whatever their order in photoArray; the tests take row
        // n as the nth of these.
        for (String id : new String[] { a, b, c }) {
            for (AlbumPhotoInfo info : album.photoArray) {
                if (info.ID.equals(id)) {
                    selected.add(info);
                }
            }
        }
        // notifyDataSetChanged makes the tab's list re-read the selection filled above before its
        // row is tapped.
        ListView photos = (ListView) main.findViewById(R.id.photolistview);
        ((BaseAdapter) photos.getAdapter()).notifyDataSetChanged();

        tap(photos, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowsePhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row must arrive as the ShowPosition extra; -1 would mean the extra is
        // missing.
        assertEquals(row, intent.getIntExtra("ShowPosition", -1));
        // setup() runs create, start and resume, so the returned screen already shows the photo at
        // that position.
        return Robolectric.buildActivity(BrowsePhotoActivity.class, intent).setup().get();
    }

    /**
     * sent is the total number of messages expected after this click, not how many this click
     * adds; Play after four steps passes 6.
     */
    static void click(BrowsePhotoActivity browse, int button, int sent) {
        browse.findViewById(button).performClick();
        waitUntil(() -> CastReceiverStandIn.messages.size() == sent);
    }

    /**
     * Builds the full-size image cast for a photo id; unlike the music and video file names this
     * one has no extension.
     */
    static String full(String id, String control) {
        return cast("ideviceimgfull_" + id, control);
    }
}
