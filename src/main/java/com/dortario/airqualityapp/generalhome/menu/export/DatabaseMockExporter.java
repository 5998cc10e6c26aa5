/*
 * Exports climate logs from the mock repository to one CSV file per sensor address, with the same
 * worker-thread flow and callback order as the real exporter. It performs no sensor lookups: the
 * file name is built directly from the address, and every file uses the air comfort format with
 * THI off, in the configured temperature unit.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.ClimateMockDataRepository;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseMockExporter extends Exporter {

    private final ClimateMockDataRepository mClimateMockDataRepository;
    private final AppSettings mAppSettings;

    public static DatabaseMockExporter newInstance(@NonNull ClimateMockDataRepository climateMockDataRepository,
                                                   @NonNull AppSettings appSettings) {
        return new DatabaseMockExporter(climateMockDataRepository, appSettings);
    }


    public DatabaseMockExporter(@NonNull ClimateMockDataRepository climateMockDataRepository,
                                @NonNull AppSettings appSettings) {
        mClimateMockDataRepository = Preconditions.checkNotNull(climateMockDataRepository);
        mAppSettings = Preconditions.checkNotNull(appSettings);
    }


    @Override
    public void export(final Callback callback) {
        // Called on the caller's thread before the worker starts, as in the real exporter.
        callback.onStart();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                mClimateMockDataRepository.getAllClimateData(new ClimateDataSource.LoadAllClimateDataCallback() {

                    @Override
                    public void onAllClimateDataLoaded(int totalLogCount, Map<String, ArrayList<ClimateDataLog>> dataBySensorAddress) {

                        callback.onDataLoaded(totalLogCount);

                        Map<String, File> exportedFilesByAddress = new HashMap<>();

                        for (String sensorAddress : dataBySensorAddress.keySet()) {

                            ArrayList<ClimateDataLog> climateDataLogs = dataBySensorAddress.get(sensorAddress);

                            // This implementation always returns a non-empty name, so the loop
                            // never takes the exit below.
                            String fileName = createFileName(sensorAddress);
                            if (fileName.isEmpty()) {
                                break;
                            }

                            File file = createFile(fileName);

                            // No per-sensor data is consulted; the address argument does not
                            // affect the chosen format.
                            ExportFormat exportFormat = defaultExportFormat(sensorAddress);

                            try (FileOutputStream fileOutput = new FileOutputStream(file);
                                 OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutput)) {

                                writeHeader(myOutWriter, exportFormat);
                                writeDataLogs(myOutWriter, climateDataLogs, exportFormat, callback);

                                // Flushes the buffered rows before the file is added to the result
                                // map.
                                myOutWriter.close();
                                fileOutput.close();

                                exportedFilesByAddress.put(sensorAddress, file);

                            } catch (IOException e) {
                                e.printStackTrace();
                                callback.onFailed(Error.IO_ERROR);
                                return;
                            }

                        }

                        // Called once after all sensors; an I/O error ends the export with onFailed
                        // only.
                        callback.onDone(exportedFilesByAddress);

                    }

                    @Override
                    public void onDataNotAvailable() {
                        callback.onFailed(Error.EMPTY_DATABASE);
                    }
                });

            }

        });
        // Lets the single task finish, then releases the thread; export itself returns without
        // waiting.
        executor.shutdown();
    }

    /**
     * Fixed to air comfort with THI off, so only the temperature unit from settings varies between
     * exports.
     */
    private ExportFormat defaultExportFormat(String address) {
        final DeviceType[] deviceTypes = {DeviceType.AIR_COMFORT_TI}; // Default value

        return ExportFormat.setFileForExport(mAppSettings.getTemperatureUnit(),
                deviceTypes[0], false);
    }

    @Override
    protected String createFileName(String sensorAddress) {
        // The address has its colons removed, and a fixed suffix stands where the real exporter
        // puts the sensor's name.
        return "EXPORT_" + FILE_NAME_DATE.format(new Date()) + "_" + sensorAddress.replace(":", "") + "(AA:BB:CC:DD:EE:FF)";
    }


}
