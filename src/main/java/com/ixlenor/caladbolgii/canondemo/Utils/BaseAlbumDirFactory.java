/*
 * Places each album as a named folder under the DCIM directory of external storage.
 */
package com.ixlenor.caladbolgii.canondemo.Utils;

import android.os.Environment;

import java.io.File;

public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {
    private static final String CAMERA_DIR =  "/DCIM/";

    public File getAlbumStorageDir(String albumName) {
        // Only builds the path, e.g. album "Trip" gives <external>/DCIM/Trip; no folder is
        // created.
        return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);

    }
}
