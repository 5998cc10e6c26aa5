/*
 * Loads a text asset into one String by reading it in chunks of 8192 chars through a buffered
 * UTF-8 reader, and closes the reader in every case.
 */
package com.dortario.airqualityapp.generalhome.util;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JsonReaderUtils {

    private static final String TAG = "JsonReaderUtils";

    /**
     * Reads the whole asset as UTF-8, e.g. "mock/plants.json", for Gson to parse. Returns null when
     * the asset cannot be read.
     */
    public static String startReadAndImport(Context context, String assetPath) {
        // Declared outside the try so finally can close it; it stays null when open fails, and
        // then nothing is closed.
        BufferedReader reader = null;
        try {
            InputStream in_s = context.getAssets().open(assetPath);
            reader = new BufferedReader(new InputStreamReader(in_s, "UTF-8"));
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[8192];
            int read;
            while ((read = reader.read(buffer)) != -1) {
                // Only the chars filled by this read are appended, so a short last chunk adds no
                // stale chars: a 10000-char asset reads 8192, then 1808.
                builder.append(buffer, 0, read);
            }
            return builder.toString();
        } catch (IOException e) {
            Logger.e(TAG, "Unable to read " + assetPath + ": " + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // A failed close is only printed; the String built in the try is still
                    // returned.
                    e.printStackTrace();
                }
            }
        }
    }
}
