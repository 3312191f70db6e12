package com.renrotor.nowconferlite.persistance;

import android.content.Context;

/**
 * The service's handle on the app's private files. Avatar files are kept in the avatars folder
 * under the files directory, which DatabaseBackend.deleteAccount empties.
 */
public class FileBackend {

    public FileBackend(Context context) {
    }
}
