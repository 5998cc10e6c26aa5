package com.dortario.airqualityapp.generalhome.util.iconutils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.dortario.airqualityapp.generalhome.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Makes the files the camera writes sensor icons into.
 */
public final class IconStorageUtil {

    private static final String TAG = IconStorageUtil.class.getSimpleName();

    private static final String FILE_PROVIDER = ".fileprovider";

    private IconStorageUtil() {
    }

    /**
     * Creates a new, empty image file in the app's external pictures folder and returns its
     * content URI from the app's file provider. Returns null when no file could be made, for
     * example when external storage is not mounted.
     */
    public static Uri getOutputImageFromFileProvider(Context context) {
        try {
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                return null;
            }
            // The timestamp keeps every capture in its own file, so a cached icon is never
            // replaced under the same URI.
            File file = File.createTempFile("icon_" + System.currentTimeMillis() + "_", ".jpg", dir);
            return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER, file);
        } catch (IOException | IllegalArgumentException e) {
            Logger.e(TAG, "Icon file could not be created: " + e.getMessage());
            return null;
        }
    }
}
