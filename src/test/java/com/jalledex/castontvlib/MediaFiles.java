package com.jalledex.castontvlib;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;

/**
 * Puts files into the host's media store as a device's media scanner would: photos, videos and
 * music by their extension, each folder of photos an album.
 */
public class MediaFiles {

    /**
     * The host's media provider (Robolectric's FakeMediaProvider) with two faults mended: it answers
     * a query of the images, video or audio table with every file, where a device's answers with
     * that table's own kind of file; and it tells no observer of an insert, where a device's does.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Every call is passed on to this store; only query and insert add anything.
         */
        private final ContentProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            // The store is not registered on its own, so it takes this provider's context here.
            store.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> path = uri.getPathSegments();
            // Only a whole table, such as external/images/media, is filtered. A single item's URI,
            // which has its id as a fourth segment, and any other URI pass through unchanged.
            String table = path.size() == 3 && path.get(2).equals("media") ? path.get(1) : "";
            if (table.equals("images") || table.equals("video") || table.equals("audio")) {
                String type = MediaStore.MediaColumns.MIME_TYPE + " LIKE ?";
                // The caller's selection is put in parentheses so an OR inside it can't escape the
                // added AND.
                selection = selection == null ? type : "(" + selection + ") AND " + type;
                List<String> args = new ArrayList<String>();
                if (selectionArgs != null) {
                    args.addAll(Arrays.asList(selectionArgs));
                }
                // The table is named images but its MIME types start with image; video and audio
                // match their table names. The pattern goes last, matching the placeholder added
                // last.
                args.add((table.equals("images") ? "image" : table) + "/%");
                selectionArgs = args.toArray(new String[0]);
            }
            return store.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri item = store.insert(uri, values);
            // The notice goes out after the store holds the row, so an observer that rescans sees
            // the new file.
            getContext().getContentResolver().notifyChange(uri, null);
            return item;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return store.delete(uri, selection, selectionArgs);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return store.update(uri, values, selection, selectionArgs);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return store.openFile(uri, mode);
        }
    }

    /**
     * The application context the provider was last registered for.
     */
    private static Context providerContext;

    /** Inserts the files of dir and of its subfolders; returns how many went in. */
    public static int insertFolder(Context context, File dir) throws Exception {
        int count = 0;
        File[] files = dir.listFiles();
        // listFiles gives null when dir isn't a readable directory, and that counts as nothing
        // inserted.
        if (files == null) return 0;
        for (File f : files) {
            if (f.isDirectory()) {
                count += insertFolder(context, f);
            } else if (insert(context, f, dir.getName()) != null) {
                count++;
            }
        }
        return count;
    }

    /** Inserts one file under an album folder name; null for a kind of file the app doesn't use. */
    public static Uri insert(Context context, File file, String album) throws Exception {
        // Lowercasing with Locale.US makes "JPG" match and keeps the case mapping the same
        // whatever the default locale is.
        String ext = TransferProject.getExtensionName(file.getName()).toLowerCase(Locale.US);
        Uri table;
        String folder;
        String mime;
        if (ext.equals("jpg") || ext.equals("jpeg")) {
            table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Each album becomes its own folder under Pictures, and the scan turns each such
            // folder into one album.
            folder = "Pictures/" + album;
            mime = "image/jpeg";
        } else if (ext.equals("mp4")) {
            table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            folder = "Movies";
            mime = "video/mp4";
        } else if (ext.equals("mp3")) {
            table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            folder = "Music";
            mime = "audio/mpeg";
        } else {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Robolectric gives each test a fresh application. Registering once per application keeps
        // the earlier inserts of the same test in the same store.
        if (providerContext != context.getApplicationContext()) {
            providerContext = context.getApplicationContext();
            Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(table, values);
        // The file's bytes are copied into the file the provider holds for the new row.
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        return uri;
    }
}
