/*
 * Abstract contract that maps an album name to its storage directory.
 */
package com.ixlenor.caladbolgii.canondemo.Utils;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
