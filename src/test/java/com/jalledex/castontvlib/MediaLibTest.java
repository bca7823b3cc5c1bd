/*
 * Exercises the media library and photo selection: photo() and media() put files into the media
 * store before launch() scans it, then tests read the library's maps directly or walk the
 * selection screens, album list, album grid and send, back to the main screen's Photo tab. Each
 * screen is built with Robolectric from the intent the previous one started, and results are
 * handed back by hand, so each step checks what one screen passes to the next. Other tests cover
 * an empty library, rescans after media change notifications, and thumbnail loads that finish out
 * of order on a reused grid cell.
 */
package com.jalledex.castontvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 4: the media library scan, and choosing photos for the Photo tab. */
public class MediaLibTest extends AppTest {

    @Test
    public void scanMakesAnAlbumPerFolderAndMapsFilesByTheirIds() throws Exception {
        String a = photo("Trip", "a.jpg", 40, 30);
        String b = photo("Trip", "b.jpg", 40, 30);
        String c = photo("Home", "c.jpg", 40, 30);
        String video = media("clip.mp4", new byte[] { 1 });
        String song = media("song.mp3", new byte[] { 2 });

        launch();

        MediaLib lib = TransferProject.MainProject().myMediaLib;
        // Two folders give two albums; pathArray holds one entry per album.
        assertEquals(2, lib.pathArray.size());
        // Albums are keyed by the folder path of their files, so the Trip album is found through
        // the parent of a's path.
        AlbumItem trip = lib.libMap.get(new File(lib.filePathMap.get(a)).getParent());
        assertEquals("Trip", trip.albumName);
        assertEquals(2, trip.photoArray.size());
        // a and b were added in that order and the album keeps it: index 1 is b, with name,
        // extension and byte size taken from its file.
        assertEquals(b, trip.photoArray.get(1).ID);
        assertEquals("b.jpg", trip.photoArray.get(1).fileName);
        assertEquals("jpg", trip.photoArray.get(1).fileExtensionString);
        assertEquals(new File(lib.filePathMap.get(b)).length(), trip.photoArray.get(1).fileSize);
        assertEquals("Home", lib.libMap.get(new File(lib.filePathMap.get(c)).getParent()).albumName);
        // filePathMap holds only the three photos; the video and the song are mapped by id in
        // their own maps.
        assertEquals(3, lib.filePathMap.size());
        assertTrue(lib.filePathMap_Video.get(video).endsWith(".mp4"));
        assertTrue(lib.filePathMap_Music.get(song).endsWith(".mp3"));
    }

    @Test
    public void chosenPhotosReachThePhotoTab() throws Exception {
        photo("Trip", "a.jpg", 40, 30);
        String b = photo("Trip", "b.jpg", 40, 30);
        String c = photo("Trip", "c.jpg", 40, 30);
        photo("Home", "d.jpg", 40, 30);
        WirelessTransferActivity main = launch();

        // Select photos: the album list
        main.findViewById(R.id.buttonSelectPhoto).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.jalledex.castontvfree.SendActivity", intent.getAction());
        ActivityController<SendActivity> albums = Robolectric.buildActivity(SendActivity.class, intent).setup();
        ListView list = (ListView) albums.get().findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // The Trip row is found by its folder path rather than assumed to be row 0, since two
        // albums are listed.
        int trip = TransferProject.MainProject().myMediaLib.pathArray.indexOf(
                new File(TransferProject.MainProject().myMediaLib.filePathMap.get(b)).getParent());
        assertEquals("Trip", row(list, trip, R.id.txtTitle));
        // The size column shows the number of photos in the album, 3 for Trip.
        assertEquals("3", row(list, trip, R.id.txtSize));

        // the album grid
        list.performItemClick(null, trip, trip);
        Intent request = shadowOf(albums.get()).getNextStartedActivityForResult().intent;
        ActivityController<SendAlbumPhotoActivity> photos = Robolectric.buildActivity(SendAlbumPhotoActivity.class, new Intent(request)).setup();
        GridView grid = (GridView) photos.get().findViewById(R.id.gridView1);
        assertEquals(3, grid.getCount());
        // Cell views exist only once the grid has laid them out, which can come after setup;
        // waiting for three children makes getChildAt(1) and getChildAt(2) usable below.
        waitUntil(() -> grid.getChildCount() == 3);

        shadowOf(photos.get()).clickMenuItem(R.id.item_select_all);
        assertEquals("Photos selected: 3", photos.get().getTitle().toString());
        // Inverting a full selection empties it; clicking cells 1 and 2 then selects b and c,
        // giving 2.
        shadowOf(photos.get()).clickMenuItem(R.id.item_invert_selection);
        assertEquals("Photos selected: 0", photos.get().getTitle().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("Photos selected: 2", photos.get().getTitle().toString());

        // Send: back to the Photo tab, which lists the two
        photos.get().OnSendButtonClicked(null);
        assertEquals(Activity.RESULT_OK, shadowOf(photos.get()).getResultCode());
        // The grid's result is passed to the album list by hand, and the album list must then
        // finish.
        shadowOf(albums.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(photos.get()).getResultIntent());
        assertTrue(albums.get().isFinishing());
        // onResume is called directly so the tab re-reads the selection made on the other screens.
        main.onResume();
        ListView tab = (ListView) main.findViewById(R.id.photolistview);
        assertEquals(2, tab.getAdapter().getCount());
        assertEquals("b.jpg", row(tab, 0, R.id.txtTitle));
        assertEquals("c.jpg", row(tab, 1, R.id.txtTitle));
        // For a listed photo the size column holds a date and time: four-digit year, month, day,
        // hour and minute.
        assertTrue(row(tab, 1, R.id.txtSize).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ImageView thumb = (ImageView) tab.getAdapter().getView(0, null, tab).findViewById(R.id.imgIcon);
        // The thumbnail comes from the host thumbnailer, which decodes the photo's own file.
        assertNotNull(thumb.getDrawable());
        JSONArray chosen = TransferProject.MainProject().myMediaLib.getAlbumSelectedPhotosArrayJson();
        // Selected photos are exported in album order, so index 1 of the JSON is c.
        assertEquals(c, chosen.getJSONObject(1).getString("ID"));
    }

    @Test
    public void emptyLibraryAndSendingNothing() throws Exception {
        WirelessTransferActivity main = launch();
        assertEquals(0, ((ListView) main.findViewById(R.id.photolistview)).getAdapter().getCount());
        // Built with no intent, the album list still opens and shows no rows.
        SendActivity albums = Robolectric.buildActivity(SendActivity.class).setup().get();
        assertEquals(0, ((ListView) albums.findViewById(R.id.listView1)).getAdapter().getCount());

        photo("Trip", "a.jpg", 40, 30);
        // scanLibrary is called directly because launch() ran before this photo existed.
        TransferProject.MainProject().myMediaLib.scanLibrary();
        // The grid screen is built without an intent, so the album it shows is set through
        // selectedAlbumKey beforehand.
        TransferProject.MainProject().selectedAlbumKey = TransferProject.MainProject().myMediaLib.pathArray.get(0);
        SendAlbumPhotoActivity photos = Robolectric.buildActivity(SendAlbumPhotoActivity.class).setup().get();
        // Sending with nothing selected must raise the nophoto alert and leave the screen open.
        photos.OnSendButtonClicked(null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.nophoto), shadowOf(alert).getTitle().toString());
        assertTrue(!photos.isFinishing());
    }

    @Test
    public void aMediaChangeRescansOnResume() throws Exception {
        photo("Trip", "a.jpg", 40, 30);
        launch();
        ActivityController<SendActivity> albums = Robolectric.buildActivity(SendActivity.class).setup();
        ListView list = (ListView) albums.get().findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        TransferProject.MainProject().selectedAlbumKey = TransferProject.MainProject().myMediaLib.pathArray.get(0);
        ActivityController<SendAlbumPhotoActivity> photos = Robolectric.buildActivity(SendAlbumPhotoActivity.class).setup();
        GridView grid = (GridView) photos.get().findViewById(R.id.gridView1);

        // Both screens are paused before the inserts, so their change flags are set while neither
        // is resumed.
        albums.pause();
        photos.pause();
        photo("Home", "b.jpg", 40, 30);
        photo("Trip", "c.jpg", 40, 30);
        // Each insert notifies observers of the media store, which is what sets bMediaLibChanged
        // on both screens.
        waitUntil(() -> albums.get().bMediaLibChanged && photos.get().bMediaLibChanged);
        // Resuming the album list starts the rescan, run on the thread named BackgroundScanning
        // that the loop below joins.
        albums.resume();
        // the scan is done, but what the list reads changes only on the UI thread
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BackgroundScanning")) {
                thread.join();
            }
        }
        // Right after the join the list shows 0 rows; only once UI work runs does it show both
        // albums, Trip and Home.
        assertEquals(0, list.getAdapter().getCount());
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // the album grid takes the rescanned album
        photos.resume();
        // Trip now holds a and c, so the resumed grid has two cells and inverting an empty
        // selection selects both.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        shadowOf(photos.get()).clickMenuItem(R.id.item_invert_selection);
        assertEquals(2, TransferProject.MainProject().myMediaLib.getAlbumSelectedPhotosArrayJson().length());
    }

    @Test
    public void aRecycledGridCellShowsItsOwnThumbnail() throws Exception {
        photo("Trip", "a.jpg", 40, 30);
        photo("Trip", "b.jpg", 30, 40);
        launch();
        SendAlbumPhotoAdapter adapter = new SendAlbumPhotoAdapter(app, TransferProject.MainProject().myMediaLib.libMap.values().iterator().next());
        // The mocked executor runs nothing; each submitted load is captured so the test decides
        // when, and in which order, loads run.
        adapter.executorService = Mockito.mock(ExecutorService.class);
        View cell = adapter.getView(0, null, null);
        // Passing the first cell back as convertView rebinds the same view from position 0 to
        // position 1.
        adapter.getView(1, cell, null);

        // the first bind's thumbnail comes last
        ArgumentCaptor<Runnable> loads = ArgumentCaptor.forClass(Runnable.class);
        Mockito.verify(adapter.executorService, Mockito.times(2)).submit(loads.capture());
        loads.getAllValues().get(1).run();
        // Position 0's load runs last, so a cell that kept whichever load finished last would show
        // a's 40-wide thumbnail; width 30 is b's. The host thumbnailer's sample size here is
        // max(1, 30/512, 40/384) = 1, so sizes pass through unchanged.
        loads.getAllValues().get(0).run();
        idle();
        Drawable shown = ((ImageView) cell.findViewById(R.id.img_view)).getDrawable();
        assertEquals(30, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    static String row(ListView list, int position, int id) {
        // Each call builds a fresh row view from the adapter, so it reads what the adapter would
        // bind now.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
