/*
 * Requests the app's HTTP server over real connections after launch() and checks bodies and
 * headers: media files served whole and from a byte range, background music by the URL the app
 * builds, full images scaled and turned, thumbnails as JPEG, and the welcome text for anything it
 * can't serve. whole(), ranged() and jpeg() each wrap one request made through get() and read with
 * body().
 */
package com.jalledex.castontvlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.junit.Test;

/** Job 8: the app's HTTP server, asked as the Chromecast asks it. */
public class ServerTest extends AppTest {

    @Test
    public void videoMusicAndSlideshowMusicAreServedWholeOrFromARange() throws Exception {
        byte[] clip = "the bytes of a video clip".getBytes(), song = "the bytes of a song".getBytes();
        String video = "/idevicevideo_" + media("clip.mp4", clip) + ".mp4";
        String music = "/idevicemusic_" + media("song.mp3", song) + ".mp3";
        launch();
        WTApplication wt = WTApplication.getInstance();
        // Both files are added to the background music list by path and SetHttpMusicArray makes a
        // URL for each; the second one's path, the song's, is cut from its URL at "/bkmusic_".
        wt.musicArray.add(new File(folder.getRoot(), "clip.mp4").getPath());
        wt.musicArray.add(new File(folder.getRoot(), "song.mp3").getPath());
        wt.SetHttpMusicArray();
        String url = wt.httpMusicURLArray.get(1), bk = url.substring(url.indexOf("/bkmusic_"));

        MediaLib lib = TransferProject.MainProject().myMediaLib;
        // The attachment name must be that of the file the library stored, which the test reads
        // from the maps instead of assuming.
        whole(video, clip, new File(lib.filePathMap_Video.values().iterator().next()).getName());
        whole(music, song, new File(lib.filePathMap_Music.values().iterator().next()).getName());
        whole(bk, song, "song.mp3");
        whole("/bkmusic_2.mp3", clip, "clip.mp4");
        // Ranges last: NanoHTTPD 2.1.0 keeps a kept-alive connection's headers, so a Range stays for the next request.
        ranged(video, clip);
        ranged(music, song);
        ranged(bk, song);
    }

    private static void whole(String path, byte[] data, String name) throws Exception {
        HttpURLConnection answer = get(path, null);
        assertArrayEquals(data, body(answer));
        assertEquals(data.length, answer.getContentLength());
        assertEquals("attachment; filename=\"" + name + "\"", answer.getHeaderField("Content-Disposition"));
    }

    private static void ranged(String path, byte[] data) throws Exception {
        // For the song (19 bytes), "bytes=4-" asks for byte 4 to the end: the answer is 206 with
        // Content-Range "bytes 4-18/19" and the 15 bytes from index 4 on.
        HttpURLConnection answer = get(path, "bytes=4-");
        assertEquals(206, answer.getResponseCode());
        assertEquals("bytes 4-" + (data.length - 1) + "/" + data.length, answer.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 4, data.length), body(answer));
    }

    @Test
    public void fullImagesFitTheTvTurnByExifAndThumbnailsAreJpegs() throws Exception {
        String big = photo("Trip", "big.jpg", 4000, 3000);
        File file = new File(folder.getRoot(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x200 JPEG; the EXIF tag set below marks it as turned by 90 degrees
            // without changing its pixels.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        // The id the server expects is the last path segment of the URI the insert returns.
        String turned = MediaFiles.insert(app, file, "Trip").getLastPathSegment();
        launch();

        // inSampleSize min(4000 / 1280, 3000 / 720) = 3
        assertEquals("1333x1000", jpeg(get("/ideviceimgfull_" + big, null)));
        // The 400x200 picture must come back as 200x400, its EXIF orientation applied.
        assertEquals("200x400", jpeg(get("/ideviceimgfull_" + turned, null)));
        // The thumbnail path ends in .jpg, unlike the full image path; its width must have two or
        // three digits with no leading zero.
        assertTrue(jpeg(get("/ideviceimgthum_" + big + ".jpg", null)).matches("[1-9]\\d{1,2}x\\d+"));
    }

    /** The size of the JPEG answered. */
    private static String jpeg(HttpURLConnection answer) throws Exception {
        byte[] data = body(answer);
        // 0xFFD8 is the JPEG start-of-image marker; the first two bytes are joined big-endian to
        // compare with it.
        assertEquals(0xFFD8, (data[0] & 0xFF) << 8 | data[1] & 0xFF);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void unknownFilesAndOtherPathsGetTheWelcome() throws Exception {
        launch();
        // The ids 99 and nope and the index 0 are expected to name nothing the server can serve,
        // and upload.html is not served either; each path must get the same welcome text.
        for (String path : new String[] { "/idevicevideo_99.mp4", "/idevicemusic_99.mp3", "/bkmusic_0.mp3",
                "/ideviceimgthum_99.jpg", "/idevicealbumhtmljson?id=nope", "/upload.html" }) {
            assertEquals(path, "Welcome to CastOnTV.", new String(body(get(path, null))));
        }
    }
}
