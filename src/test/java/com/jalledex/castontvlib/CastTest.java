/*
 * Checks what reaches the cast receiver for music, video and photo taps: tests launch the main
 * screen, connect() or not, drive lists through tap(), and finally compare the receiver's whole
 * message log with assertSent(). Expected messages come from cast(), which joins the app's server
 * address, a file name and a control word, and both sides are parsed as JSON so the comparison
 * ignores key order and quoting. assertNotConnectedAlert() checks and closes the alert a tap
 * raises while disconnected. The static helpers are also used by the browse tests.
 */
package com.jalledex.castontvlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.google.android.gms.cast.CastReceiverStandIn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 3 (connect), job 6 (background music) and job 7 (video tab). */
public class CastTest extends AppTest {

    @Test
    public void connectSendsTheMusicChosenWhileDisconnected() throws Exception {
        String song = media("song.mp3", new byte[] { 1, 2 });
        WirelessTransferActivity main = launch();
        SelectMusicActivity music = openMusic(main);

        // Tapping the first song before any connection raises only the not-connected alert and
        // sends nothing.
        tap(music.musiclist, 0);
        assertNotConnectedAlert();

        connect();
        // Waiting for the toast orders the check after the connection is reported; the song chosen
        // earlier then arrives as the only message.
        waitUntil(() -> ShadowToast.showedToast("Chromecast connected successfully."));
        assertSent(cast("idevicemusic_" + song + ".mp3", "music_file"));
    }

    @Test
    public void connectedMusicTapStopMusicTabSwitchAndVideoTapCast() throws Exception {
        String song = media("song.mp3", new byte[] { 1, 2 });
        String clip = media("clip.mp4", new byte[] { 3, 4 });
        String gone = media("gone.mp4", new byte[] { 5 });
        WirelessTransferActivity main = launch();
        // a video whose file can no longer be read
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(
                TransferProject.MainProject().myMediaLib.filePathMap_Video.get(gone)), new IllegalArgumentException());
        connect();
        SelectMusicActivity music = openMusic(main);
        TransferProject prj = TransferProject.MainProject();

        // the song replaces the playing one, and its choice starts the slideshow (code 3)
        tap(music.musiclist, 0);
        waitUntil(() -> prj.bSlideshowPlaying);
        shadowOf(music).clickMenuItem(R.id.item_stop_music);

        // the tab switch stops the slideshow (code 2) and reconnects; later sends still arrive
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        // The condition waits both for the slideshow flag to drop and for the API client to be
        // connected again, so the video taps below go over the restored connection.
        waitUntil(() -> !prj.bSlideshowPlaying && prj.chromecastObject.mApiClient.isConnected());
        tap((ListView) main.findViewById(R.id.PhoneVideoList), 0);
        // As the expected messages show, row 0 casts clip and row 1 casts gone.
        tap((ListView) main.findViewById(R.id.PhoneVideoList), 1);

        // replace("}", ...) puts the Orientation field before the closing brace, turning
        // "...media_control:'video_file'}" into
        // "...media_control:'video_file',Orientation:'Landscape'}"; gone, whose metadata read
        // throws, is still expected as Landscape.
        String video = cast("idevicevideo_" + clip + ".mp4", "video_file");
        assertSent("{media_control:'remove_music'}", cast("idevicemusic_" + song + ".mp3", "music_file"),
                "{media_control:'clear_music_array'}", "{media_control:'remove_music'}",
                video.replace("}", ",Orientation:'Landscape'}"),
                cast("idevicevideo_" + gone + ".mp4", "video_file").replace("}", ",Orientation:'Landscape'}"));
    }

    @Test
    public void photoAndVideoTapsWhileDisconnectedOnlyAlert() throws Exception {
        photo("Trip", "a.jpg", 64, 48);
        media("clip.mp4", new byte[] { 3, 4 });
        WirelessTransferActivity main = launch();
        AlbumItem album = TransferProject.MainProject().myMediaLib.libMap.values().iterator().next();
        // Selects the photo directly in the album so the Photo tab has a row to tap.
        album.getSelectedPhotoArrayList().add(album.photoArray.get(0));
        ListView photos = (ListView) main.findViewById(R.id.photolistview);
        ((BaseAdapter) photos.getAdapter()).notifyDataSetChanged();

        tap(photos, 0);
        AlertDialog first = assertNotConnectedAlert();
        tap((ListView) main.findViewById(R.id.PhoneVideoList), 0);
        // assertNotSame shows the video tap raised a new alert rather than the dismissed photo
        // alert being read again.
        assertNotSame(first, assertNotConnectedAlert());

        // No screen was started, and assertSent() with no arguments requires the receiver to hold
        // zero messages.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertSent();
    }

    /** The Photo tab's Select music button, then the screen its intent names. */
    static SelectMusicActivity openMusic(WirelessTransferActivity main) {
        main.findViewById(R.id.buttonSelectMusic).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The button starts an implicit intent by action; resolving it through the package manager
        // checks that the manifest maps that action to SelectMusicActivity.
        assertEquals("com.jalledex.castontvfree.BackgroundMusicAcitity", intent.getAction());
        assertEquals(SelectMusicActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SelectMusicActivity.class, intent).setup().get();
    }

    static void tap(ListView list, int position) {
        // The row view comes from the adapter and the position doubles as the id; idle() then runs
        // the UI work the click posted, so the caller sees its effects.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static AlertDialog assertNotConnectedAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Reads the most recent alert, so it must follow the tap that should raise it; the
        // dismissed dialog is returned so callers can compare identities.
        assertEquals(dialog.getContext().getString(R.string.info_not_connected), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        return dialog;
    }

    /** A cast of the app's file, with the URL as the app builds it. */
    static String cast(String file, String control) {
        // For file F and control C this yields {media_url:'<address>/F',media_control:'C'},
        // single-quoted JSON that the org.json parser accepts.
        return "{media_url:'" + WTApplication.getWifiApIpAddress() + "/" + file + "',media_control:'" + control + "'}";
    }

    /** The device received exactly these JSON messages, in order (keys in any order). */
    static void assertSent(String... expected) throws Exception {
        // Copies the log first, so the size and the elements compared come from one snapshot even
        // if a worker thread adds messages meanwhile.
        List<String> got = new ArrayList<String>(CastReceiverStandIn.messages);
        // The size is checked first and the message prints the received list, so a missing or
        // extra message fails showing everything that arrived.
        assertEquals(got.toString(), expected.length, got.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(got.toString(), fields(expected[i]), fields(got.get(i)));
        }
    }

    private static Map<String, String> fields(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        // A sorted map of key to value text makes two objects equal when their keys and values
        // match in any order; values are compared as strings, so 1 and '1' match.
        Map<String, String> map = new TreeMap<String, String>();
        for (Iterator<String> keys = object.keys(); keys.hasNext();) {
            String key = keys.next();
            map.put(key, object.get(key).toString());
        }
        return map;
    }
}
