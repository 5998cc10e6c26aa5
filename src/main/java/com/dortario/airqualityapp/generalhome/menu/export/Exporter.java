package com.dortario.airqualityapp.generalhome.menu.export;

import android.os.Build;
import android.os.Environment;

import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for exporters. It provides file naming, file location and CSV writing; subclasses load the
 * data and choose the file name.
 */
public abstract class Exporter {

    public static final String TAG = "Exporter";
    /**
     * With Locale.US the month is an English abbreviation. The time uses dashes, so the date part
     * never contains a colon.
     */
    static final SimpleDateFormat FILE_NAME_DATE = new SimpleDateFormat("yyyy-MMM-dd HH-mm-ss", Locale.US);
    /**
     * Characters removed from file names, including path separators, ':' and '.'. Removing '.'
     * leaves the ".csv" added by createFile as the only extension.
     */
    private static final Pattern SPECIAL_CHARACTERS = Pattern.compile("[/\\\\:*?\".<>|~#%&{}\\[\\]+]");

    /**
     * Order of calls: onStart, onDataLoaded, onProcessingData once per log, then onDone; onFailed
     * is called on errors.
     */
    interface Callback {

        void onStart();

        void onDataLoaded(int totalLogCount);

        void onProcessingData();

        void onDone(Map<String, File> exportedFiles);

        void onFailed(Error error);
    }

    public enum Error {
        IO_ERROR,
        EMPTY_DATABASE,
    }


    /**
     * Exporter implementations export ClimateDataLog instances into a file in the specified ExportFormat.
     *
     * @param callback : Listens to writing header and climate data logs into file.
     */
    public abstract void export(Callback callback);
    /**
     * Returns the name without an extension; an empty name means the sensor was not found.
     */
    protected abstract String createFileName(String sensorAddress);

    /**
     * Write the header as defined by the ExportFormat instance used
     *
     * @param writer       : OutputStreamWriter
     * @param exportFormat : ExportFormat
     * @throws IOException
     */
    protected void writeHeader(OutputStreamWriter writer, ExportFormat exportFormat) throws IOException {
        // Must be written before the logs so that it is the file's first line.
        writer.append(exportFormat.header());
    }

    /**
     * Write ClimateDataLog item as defined by the ExportFormat instance used
     *
     * @param writer        : OutputStreamWriter
     * @param logs          : ClimateDataLog list
     * @param exportFormat  : ExportFormat
     * @param callback      : notified after each written log
     * @throws IOException
     */
    protected void writeDataLogs(OutputStreamWriter writer, List<ClimateDataLog> logs, ExportFormat exportFormat,
                                 Callback callback) throws IOException {
        for (ClimateDataLog log : logs) {
            // Each row already ends with "\n" from the format.
            writer.append(exportFormat.dataLogsFormat(log));

            // One call per log, so the progress count reaches totalLogCount once every log is
            // written.
            callback.onProcessingData();
        }
    }


    /**
     * Create a new file that will be written for storing the logs.
     *
     * @param fileName : the name of the file to create
     */
    protected File createFile(String fileName) {
        // Stripped before the path is built, so the name cannot add '/' separators.
        fileName = trimSpecialCharacters(fileName);
        int androidVersion = Build.VERSION.SDK_INT;
        File file;
        // API 29 and below write to the root of external storage; later versions write to the
        // public Documents directory. Only the path is built here; the file is created when it is
        // opened for writing.
        if (androidVersion <= 29) {
            file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + fileName + ".csv");
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            file = new File(dir, fileName + ".csv");
        }
        return file;
    }

    /**
     * Delete the special characters from the file name.
     *
     * @param fileName : String value
     */
    private String trimSpecialCharacters(String fileName) {
        Matcher matcher = SPECIAL_CHARACTERS.matcher(fileName);
        return matcher.replaceAll("");
    }


}
