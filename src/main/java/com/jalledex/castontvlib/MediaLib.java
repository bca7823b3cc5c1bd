/*
 * Indexes the device's photos, videos and music from MediaStore. scanLibrary queries all three
 * tables and groups photos by parent folder into AlbumItems keyed by folder path. It then hands
 * the finished maps to the UI thread, which swaps them into the long-lived public collections
 * under this object's lock. getAlbumSelectedPhotosArrayJson walks the albums in list order and
 * adds each selected photo's path and formatted date.
 */
package com.jalledex.castontvlib;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's index of the device's media: the photos grouped into one album per folder, and the
 * file paths of photos, videos and music by their MediaStore _ID, which the cast URLs carry.
 */
public class MediaLib {
    /**
     * Album by parent-folder path. Every key also appears once in pathArray.
     */
    public Map<String, AlbumItem> libMap = new HashMap<String, AlbumItem>();
    /// The album keys (folder paths) in list order
    public List<String> pathArray = new ArrayList<String>();
    /**
     * Photo path by MediaStore _ID. The video and music maps below hold the same for their own
     * tables.
     */
    public Map<String, String> filePathMap = new HashMap<String, String>();
    public Map<String, String> filePathMap_Video = new HashMap<String, String>();
    public Map<String, String> filePathMap_Music = new HashMap<String, String>();

    private Activity mActivity;

    public MediaLib(Activity a) {
        mActivity = a;
    }

    /**
     * Clears the collections but keeps the same objects, which adapters reference directly.
     */
    public synchronized void emptyLibData() {
        libMap.clear();
        pathArray.clear();
        filePathMap.clear();
        filePathMap_Video.clear();
        filePathMap_Music.clear();
    }

    /**
     * Reads MediaStore's external images, videos and audio; the new index is built aside and
     * published at once on the UI thread, so the adapters reading the library change only there.
     */
    public void scanLibrary() throws UnsupportedEncodingException {
        // Built locally so a long scan never exposes a half-filled index to readers.
        Map<String, AlbumItem> albums = new HashMap<String, AlbumItem>();
        List<String> paths = new ArrayList<String>();
        Map<String, String> photos = new HashMap<String, String>();

        String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DISPLAY_NAME };
        Cursor cursor = mActivity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlbumPhotoInfo info = new AlbumPhotoInfo();
                info.ID = cursor.getString(0);
                info.path = cursor.getString(1);
                File file = new File(info.path);
                info.fileName = cursor.getString(3);
                info.fileExtensionString = TransferProject.getExtensionName(info.fileName);
                info.fileSize = file.length();
                // DATE_ADDED is in seconds; multiplying by 1000 gives the milliseconds Date
                // expects, so 1,000 becomes 1,000,000.
                info.fileDate = cursor.getLong(2) * 1000;

                // Photos in one folder share an album. The first photo from a new folder fixes
                // that album's place in pathArray, so albums follow the cursor's order of first
                // sight. The album's name is the folder's own name only.
                String strKey = file.getParent();
                AlbumItem item = albums.get(strKey);
                if (item == null) {
                    item = new AlbumItem(file.getParentFile().getName());
                    albums.put(strKey, item);
                    paths.add(strKey);
                }
                item.AddPhoto(info);
                photos.put(info.ID, info.path);
            }
            cursor.close();
        }

        Map<String, String> videos = scanFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        Map<String, String> music = scanFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        // From a background thread this is only queued, so scanLibrary can return and log before
        // the swap. On the UI thread it runs at once.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Holding the lock keeps getAlbumSelectedPhotosArrayJson from reading between the
                // clear and the refill.
                synchronized (MediaLib.this) {
                    emptyLibData();
                    libMap.putAll(albums);
                    pathArray.addAll(paths);
                    filePathMap.putAll(photos);
                    filePathMap_Video.putAll(videos);
                    filePathMap_Music.putAll(music);
                }
            }
        });
        Log.d("MediaLib", "albums: " + paths.size() + " photos: " + photos.size());
    }

    /**
     * Maps _ID to DATA for one MediaStore table. A null cursor gives an empty map.
     */
    private Map<String, String> scanFiles(Uri uri) {
        Map<String, String> map = new HashMap<String, String>();
        String[] proj = { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA };
        Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return map;
    }

    /**
     * The selected photos of every album, album by album in pathArray order, each with its ID,
     * FileName, FilePath and FileDate.
     */
    public synchronized JSONArray getAlbumSelectedPhotosArrayJson() {
        JSONArray result = new JSONArray();
        // A new formatter on each call, as SimpleDateFormat holds mutable state and may not be
        // shared between threads. Times use the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        for (String strKey : pathArray) {
            AlbumItem item = libMap.get(strKey);
            // Relies on entry i of this array and entry i of getSelectedPhotoArrayList being the
            // same photo, because the path and date are taken from the list by index.
            JSONArray arr = item.getAlbumSelectedPhotosArrayJson();
            for (int i = 0; i < arr.length(); i++) {
                AlbumPhotoInfo info = item.getSelectedPhotoArrayList().get(i);
                try {
                    JSONObject obj = arr.getJSONObject(i);
                    obj.put("FilePath", info.path);
                    obj.put("FileDate", format.format(new Date(info.fileDate)));
                    result.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
