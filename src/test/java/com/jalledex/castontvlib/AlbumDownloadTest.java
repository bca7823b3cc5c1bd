package com.jalledex.castontvlib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 10: the album download screen, which gets the album from the app's own server. */
public class AlbumDownloadTest extends AppTest {
    /** The album screen for a scanned album of the given photos, once its grid is filled. */
    private AlbumPhotoActivity albumScreen(String... names) throws Exception {
        for (String name : names) {
            // All the photos go into the one folder "Trip", so the library has a single album.
            photo("Trip", name, 64, 48);
        }
        launch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device; the host's says removed
        TransferProject prj = TransferProject.MainProject();
        // The album's ID is its folder path, the only key the scan made.
        prj.setSelectedAlbumJson(new JSONObject().put("ID", prj.myMediaLib.pathArray.get(0)).put("name", "Trip"));
        AlbumPhotoActivity activity;
        // This machine has no wlan interface: the screen takes this machine's address for the server.
        try (MockedStatic<WTApplication> wt = Mockito.mockStatic(WTApplication.class, Mockito.CALLS_REAL_METHODS)) {
            // Stands in for the full server address, port included. The other WTApplication
            // methods run as written.
            wt.when(WTApplication::getWifiApIpAddress).thenReturn("http://127.0.0.1:" + WTApplication.nHttpServerPort);
            // Built inside the try so that onCreate sees the mocked address.
            activity = Robolectric.buildActivity(AlbumPhotoActivity.class).setup().get();
        }
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        // The grid is filled from the server asynchronously, so this waits for every photo's cell.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == names.length);
        return activity;
    }

    private static String latestTitle() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void downloadsTheCheckedPhotosIntoTheNamedAlbum() throws Exception {
        AlbumPhotoActivity activity = albumScreen("a.jpg", "b.jpg", "c.jpg");

        shadowOf(activity).clickMenuItem(R.id.item_select_all);
        assertEquals("Photos selected: 3", activity.getTitle().toString());
        for (File file : download(activity, "Saved")) {
            byte[] data = Files.readAllBytes(file.toPath());
            // 0xFFD8 starts every JPEG, so each saved file is an image and not an error page.
            assertEquals(0xFFD8, (data[0] & 0xFF) << 8 | data[1] & 0xFF);
        }

        // a second download from the same screen
        shadowOf(activity).clickMenuItem(R.id.item_select_all);
        // A second album from the same screen must also receive all three photos.
        download(activity, "Again");
    }

    /** Download, the album named so; the files saved there, which must be the three checked. */
    private File[] download(AlbumPhotoActivity activity, String album) {
        activity.findViewById(R.id.button3).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(prompt).getView();
        // The prompt is prefilled with the album's name.
        assertEquals("Trip", name.getText().toString());
        name.setText(album);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download is done when a dialog titled with the success string shows.
        waitUntil(() -> latestTitle().equals(app.getString(R.string.success)));

        File[] saved = TransferProject.MainProject().getAlbumStorageDir(app, album).listFiles();
        // Assumes the three photos of the album are checked.
        assertEquals(3, saved.length);
        return saved;
    }

    @Test
    public void downloadWithNothingCheckedAsksForAPhotoAndSavesNothing() throws Exception {
        AlbumPhotoActivity activity = albumScreen("a.jpg");

        activity.findViewById(R.id.button3).performClick();
        assertEquals(app.getString(R.string.nophoto), latestTitle());
        File album = TransferProject.MainProject().getAlbumStorageDir(app, app.getString(R.string.album_name));
        // list() is null for a missing folder, so the default album must exist yet be empty.
        assertEquals(0, album.list().length);
    }
}
