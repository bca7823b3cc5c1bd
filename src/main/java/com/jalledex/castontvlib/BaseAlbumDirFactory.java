package com.jalledex.castontvlib;

import android.os.Environment;

import java.io.File;

/**
 * Albums in the DCIM folder, as older devices keep them.
 */
final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    private static final String CAMERA_DIR = "/dcim/";

    @Override
    public File getAlbumStorageDir(String albumName) {
        // For "Trip" this gives <external storage>/dcim/Trip. The folder is not created here.
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
    }
}
