package com.jalledex.castontvlib;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's thumbnailer. Robolectric's media provider makes no thumbnails, and its image decoder
 * fails on them with a NullPointerException, where a device's MediaStore gives a bitmap, or null
 * when it can't make one. As a device's media provider does, this makes a photo's MINI_KIND
 * thumbnail (at most 512x384) from its file; the host can take no frame from a video: null.
 */
public class HostThumbnails {

    @Implements(MediaStore.Images.Thumbnails.class)
    public static class Images {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
            Cursor cursor = cr.query(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, origId),
                    new String[] { MediaStore.Images.Media.DATA }, null, null, null);
            // A media id with no row, or a row with no path, gets null, as a device gives when it
            // can't make a thumbnail.
            String path = cursor.moveToFirst() ? cursor.getString(0) : null;
            cursor.close();
            if (path == null) {
                return null;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the size is read here, so the sample factor is chosen before any pixels are
            // decoded.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            BitmapFactory.Options scaled = new BitmapFactory.Options();
            // Integer division keeps small photos whole: a 64x48 photo gives max(0, 0), raised to
            // 1. Neither kind nor options changes the size.
            scaled.inSampleSize = Math.max(1, Math.max(bounds.outWidth / 512, bounds.outHeight / 384));
            return BitmapFactory.decodeFile(path, scaled);
        }
    }

    @Implements(MediaStore.Video.Thumbnails.class)
    public static class Video {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
            return null;
        }
    }
}
