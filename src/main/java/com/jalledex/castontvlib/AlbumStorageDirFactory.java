/*
 * Abstract source of the storage folder for a named album.
 */
package com.jalledex.castontvlib;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
