/*
 * Copies or moves files on local storage and reports success as a boolean instead of throwing.
 * moveFile first tries a rename and falls back to copyFile followed by deleting the source.
 */
package com.jalledex.castontvlib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {
    /**
     * Streams the source in 512 KB chunks and closes both streams in finally blocks. Any
     * IOException returns false and may leave a partly written destination.
     */
    public static boolean copyFile(File source, File dest) {
        try {
            FileInputStream sourceFile = new FileInputStream(source);
            try {
                FileOutputStream destinationFile = null;
                try {
                    destinationFile = new FileOutputStream(dest);

                    // Lecture par segment de 0.5Mo
                    byte buffer[] = new byte[512 * 1024];
                    int nbLecture;

                    while ((nbLecture = sourceFile.read(buffer)) != -1) {
                        destinationFile.write(buffer, 0, nbLecture);
                    }

                } finally {
                    if (destinationFile != null) {
                        destinationFile.close();
                    }
                }
            } finally {
                sourceFile.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false without acting when the destination already exists. After a fallback copy, a
     * failed delete also returns false even though the destination was written.
     */
    public static boolean moveFile(File source, File destination) {
        boolean ret = false;
        if (!destination.exists()) {
            ret = source.renameTo(destination);
            if (!ret) {
                ret = true;
                // ret was just set to true, so this &= simply takes the copy result.
                ret &= copyFile(source, destination);
                if (ret) {
                    ret &= source.delete();
                }
            }
        }
        return ret;
    }

}
