/*
 * Places each album in a subfolder, named after the album, inside the shared Pictures directory on
 * external storage.
 */
package com.jalledex.castontvlib;

import android.os.Environment;

import java.io.File;

/**
 * Albums in the public Pictures folder.
 */
final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }
}
