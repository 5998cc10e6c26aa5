package com.dortario.airqualityapp.generalhome.menu.export;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.google.common.base.Preconditions;

import java.io.File;

/**
 * Wraps FileProvider so exported files can be shared as content URIs.
 */
public class DatabaseExportFileProvider extends FileProvider {

    private Context mContext;

    private final String FILE_PROVIDER = ".fileprovider";

    public DatabaseExportFileProvider(Context context) {
        mContext = Preconditions.checkNotNull(context);
    }

    /**
     * Returns URI using the currently used file provider.
     *
     * @param file : the file to share
     * @return URI from file passed as an argument
     */
    public Uri getUriFromFile(File file) {

        // The authority is the package name plus ".fileprovider". It has to match the provider
        // authority declared for the app, otherwise getUriForFile throws IllegalArgumentException.
        return getUriForFile(mContext, mContext.getPackageName() + FILE_PROVIDER, file);

    }
}
