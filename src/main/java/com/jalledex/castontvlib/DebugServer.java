/*
 * Serves local media to casting clients over HTTP, routing each request by URI prefix to a full
 * file, a byte range of a file, an in-memory JPEG, or album JSON. serve strips the prefix and
 * extension from the URI to get an id. It resolves that id to a path through the application or
 * the main project's media library. It then hands the path to FileResponse when there is no range
 * header, or to FilePartialResponse with the offset from GetRangePosition. Lookups that yield
 * nothing fall back to the plain text from defResponseString.
 */
package com.jalledex.castontvlib;

import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugServer extends NanoHTTPD implements HttpServerConstTable {
    /**
     * Resolves numeric music indexes to paths and supplies the content resolver for thumbnail
     * lookups.
     */
    WTApplication app;
	public DebugServer(WTApplication application){
		// Binds to the port held in WTApplication.nHttpServerPort; constructing the server does
		// not start it.
		super(WTApplication.nHttpServerPort);
        app=application;
	}
    /**
     * Answers a range request with 206 from rangeStart to the end of the file. For a 1000-byte
     * file and rangeStart 200, it sends Content-Length 800 and Content-Range "bytes 200-999/1000".
     * A null path or an unopenable file yields the default text response.
     */
    public NanoHTTPD.Response FilePartialResponse(String strPath, long rangeStart, String mimeType) {
        NanoHTTPD.Response ret = null;
        if (strPath != null) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(strPath);
                try {
                    // skip may skip fewer bytes than asked; the actual count is only logged, and
                    // the headers below are still built from rangeStart.
                    long actSkipped = fis.skip(rangeStart);
                    Log.i("http server", "skipped : " + rangeStart + "actSkipped:" + actSkipped);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The open stream is handed to the response, which reads the body from it, so it
                // is not closed here.
                ret = new NanoHTTPD.Response(NanoHTTPD.Response.Status.PARTIAL_CONTENT, mimeType, fis);
                Log.i("strPath", strPath);
                File file = new File(strPath);
                long len = file.length();
                ret.addHeader("Accept-Ranges", "bytes");
                ret.addHeader("Content-Length", "" + (len - rangeStart));
                ret.addHeader("Content-Range", "bytes " + rangeStart + "-" + (len - 1) + "/" + len);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (ret == null) {
            ret = new NanoHTTPD.Response(defResponseString());
        }
        return ret;
    }

    /**
     * Sends the whole file with status 200 and an attachment filename taken from the last path
     * segment, so "/sdcard/Music/a.mp3" is offered as "a.mp3".
     */
    public NanoHTTPD.Response FileResponse(String strPath, String mimeType) {
        NanoHTTPD.Response ret = null;
        if (strPath != null) {
            InputStream fis = null;
            try {
                fis = new FileInputStream(strPath);
                ret = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, mimeType, fis);
                String strParts[] = strPath.split("/");
                Log.i("strPath", strPath);
                File file = new File(strPath);
                long len = file.length();
                String strNameString = strParts[strParts.length - 1];
                String strHeader = "attachment; filename=\"" + strNameString + "\"";
                Log.i("strHeader", strHeader);
                ret.addHeader("Content-Length", "" + len);
                ret.addHeader("Content-Disposition", strHeader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (ret == null) {
            ret = new NanoHTTPD.Response(defResponseString());
        }
        return ret;
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {

        Response ret = null;
        // Runs a garbage collection hint at the start of every request, before any branch is
        // chosen.
        System.gc();

        // Music addressed by application index: the extension and prefix are removed, and the rest
        // must parse as an int. Otherwise Integer.parseInt throws a NumberFormatException out of
        // serve.
        if (uri.startsWith(WTApplication.MusicFilePrefix)) {
            String strAudioID = uri;
            int nLastDotIndex = strAudioID.lastIndexOf('.');
            // The extension is only cut when a dot exists and is not the final character; a
            // trailing dot is left in place.
            if (nLastDotIndex > -1 && nLastDotIndex < strAudioID.length() - 1) {
                String strDot = strAudioID.substring(nLastDotIndex);
                strAudioID = strAudioID.replaceFirst(strDot, "");
            }
            strAudioID = strAudioID.replaceFirst(WTApplication.MusicFilePrefix, "");
            Log.i("http server", "strAudioID : " + strAudioID);
            String strPath = app.GetMusicPathFromIndex(Integer.parseInt(strAudioID));
            if (strPath == null) {
                // no file for this audio index
                ret = new NanoHTTPD.Response(defResponseString());
            } else {
                // The range header is looked up under the lowercase key "range"; its absence means
                // the client wants the whole file.
                if (header.get("range") == null) {
                    //file response
                    Log.i("http server", "no range return. ");
                    ret = FileResponse(strPath, "audio/mpeg");
                } else {
                    long rangeStart = GetRangePosition(header);
                    ret = FilePartialResponse(strPath, rangeStart, "audio/mpeg");
                }
            }
        } else if (uri.startsWith(IDEVICE_STR_ASSET_THUMB_IMG)) {
            // Thumbnail id is whatever follows the prefix and "_", with ".jpg" removed, parsed as
            // a long. The MINI_KIND thumbnail is re-encoded as a quality-100 JPEG in memory. Any
            // exception here, such as a bad id or a null bitmap, leaves ret null for the fallback
            // below.
            String strPhotoID = uri;
            try {
                strPhotoID = strPhotoID.replaceFirst(IDEVICE_STR_ASSET_THUMB_IMG + "_", "");
                strPhotoID = strPhotoID.replaceFirst(".jpg", "");
                Log.i("http server", "strPhotoID : " + strPhotoID);
                Bitmap bitmp = MediaStore.Images.Thumbnails.getThumbnail(app.getContentResolver(),
                        Long.valueOf(strPhotoID), MediaStore.Images.Thumbnails.MINI_KIND, null);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                ret = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, "image/jpeg", bais);
            } catch (Exception e) {
            }
            if (ret == null) {
                ret = new NanoHTTPD.Response(defResponseString());
            }
        } else if (uri.startsWith(IDEVICE_STR_ASSET_FULL_IMG)) {
            String strPhotoID = uri;
            strPhotoID = strPhotoID.replaceFirst(IDEVICE_STR_ASSET_FULL_IMG + "_", "");
            Log.i("http server", "strPhotoID : " + strPhotoID);
            TransferProject prj = TransferProject.MainProject();
            MediaLib medLib = prj.myMediaLib;
            String strPath = medLib.filePathMap.get(strPhotoID);
            // The target box is 720 * 16 / 9 = 1280 by 720; the path is null when the id is not in
            // filePathMap.
            Bitmap bitmpNew = TransferProject.resizeImageFile(strPath, 720 * 16 / 9, 720);
            if (bitmpNew != null) {
                Log.d("http server: after resize:", "w:" + bitmpNew.getWidth() + " h:" + bitmpNew.getHeight());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmpNew.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
                ret = new NanoHTTPD.Response(NanoHTTPD.Response.Status.OK, "image/jpeg", bais);
                // Returns at once so the default response below is only reached when resizing gave
                // no bitmap.
                return ret;
            }
            ret = new NanoHTTPD.Response(defResponseString());
        } else if (uri.startsWith("/idevicevideo")) {
            Log.i("http server", "Casting Video Files");
            String strVideoID = uri;
            int nLastDotIndex = strVideoID.lastIndexOf('.');
            if (nLastDotIndex > -1 && nLastDotIndex < strVideoID.length() - 1) {
                String strDot = strVideoID.substring(nLastDotIndex);
                strVideoID = strVideoID.replaceFirst(strDot, "");
            }
            strVideoID = strVideoID.replaceFirst("/idevicevideo_", "");

            Log.i("http server", "strVideoID : " + strVideoID);
            TransferProject prj = TransferProject.MainProject();
            MediaLib medLib = prj.myMediaLib;
            String strPath = medLib.filePathMap_Video.get(strVideoID);
            if (header.get("range") == null) {
                //file response
                Log.i("http server", "no range return. ");
                ret = FileResponse(strPath, "video/mp4");
            } else {
                long rangeStart = GetRangePosition(header);
                ret = FilePartialResponse(strPath, rangeStart, "video/mp4");
            }
        } else if (uri.startsWith("/idevicemusic")) {
            String strAudioID = uri;
            int nLastDotIndex = strAudioID.lastIndexOf('.');
            if (nLastDotIndex > -1 && nLastDotIndex < strAudioID.length() - 1) {
                String strDot = strAudioID.substring(nLastDotIndex);
                strAudioID = strAudioID.replaceFirst(strDot, "");
            }
            strAudioID = strAudioID.replaceFirst("/idevicemusic_", "");
            Log.i("http server", "strAudioID : " + strAudioID);
            TransferProject prj = TransferProject.MainProject();
            MediaLib medLib = prj.myMediaLib;

            String strPath = medLib.filePathMap_Music.get(strAudioID);
            if (header.get("range") == null) {
                //file response
                Log.i("http server", "no range return. ");
                ret = FileResponse(strPath, "audio/mpeg");
            } else {
                long rangeStart = GetRangePosition(header);
                ret = FilePartialResponse(strPath, rangeStart, "audio/mpeg");
            }
        } else if (uri.startsWith(IDEVICE_STR_ALBUM_HTML_JSON)) {
            // the photo list of the album whose key the id names
            AlbumItem item = TransferProject.MainProject().myMediaLib.libMap.get(parms.get("id"));
            // A missing or unknown id yields the default text instead of JSON.
            ret = new NanoHTTPD.Response(item == null ? defResponseString() : item.getAlbumJson().toString());
        } else {
            ret = new NanoHTTPD.Response(defResponseString());
        }

        return ret;
    }

    /**
     * Returns the start offset of a Range header, or 0 when the header is absent or unparsable.
     * For "bytes=500-999", the prefix is dropped to give "500-999", the dash at index 3 cuts it to
     * "500", and the result is 500. The open form "bytes=500-" gives 500 the same way.
     */
    public long GetRangePosition(Map<String, String> header) {
        long rangeStart = 0;
        try {
            // Wrapping the header map lets getString fetch the key; a missing "range" throws
            // JSONException, which is caught and leaves 0.
            JSONObject json = new JSONObject(header);
            String strRange = json.getString("range");
            Log.i("http server", "strRange : " + strRange);
            strRange = strRange.replaceFirst("bytes=", "");
            // keep only the start of "start-end"
            int nDashIndex = strRange.indexOf('-');
            if (nDashIndex > 0) {
                strRange = strRange.substring(0, nDashIndex);
            }
            // Only changes the string when the dash was at index 0. "bytes=-300" becomes "300"
            // here and is returned as a start of 300.
            strRange = strRange.replaceFirst("-", "");
            Log.i("http server", "strRange : " + strRange);
            rangeStart = Long.parseLong(strRange);
            Log.i("http server", "rangeStart : " + rangeStart);
        } catch (JSONException | NumberFormatException e1) {
            e1.printStackTrace();
        }
        return rangeStart;
    }

    /**
     * Body text for every fallback response; protected so a subclass can replace it.
     */
    protected String defResponseString() {
        return "Welcome to CastOnTV.";
    }

}
