/*
 * Exports every sensor's stored climate logs to one CSV file per sensor address. export() calls
 * onStart on the caller's thread, then on a single worker thread loads all logs, looks up each
 * sensor twice (once for the file name, once for its device type and THI setting), and writes a
 * header plus one row per log. The worker blocks on a CountDownLatch for each asynchronous sensor
 * lookup, so the lookups must not need that same thread to deliver their callbacks. It ends with
 * either onDone carrying the written files or onFailed.
 */
package com.dortario.airqualityapp.generalhome.menu.export;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseExporter extends Exporter {

    private final ClimateDataRepository mClimateDataRepository;
    private final SensorRepository mSensorRepository;
    private final AppSettings mAppSettings;


    public static DatabaseExporter newInstance(@NonNull ClimateDataRepository climateDataRepository,
                                               @NonNull SensorRepository sensorRepository,
                                               @NonNull AppSettings appSettings) {
        return new DatabaseExporter(climateDataRepository, sensorRepository, appSettings);
    }


    public DatabaseExporter(@NonNull ClimateDataRepository climateDataRepository,
                            @NonNull SensorRepository sensorRepository,
                            @NonNull AppSettings appSettings) {
        mClimateDataRepository = Preconditions.checkNotNull(climateDataRepository);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mAppSettings = Preconditions.checkNotNull(appSettings);
    }




    @Override
    public void export(final Callback callback) {

        // Fires before any work so the dialog can appear at once.
        callback.onStart();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {

                mClimateDataRepository.getAllClimateData(new ClimateDataSource.LoadAllClimateDataCallback() {

                    @Override
                    public void onAllClimateDataLoaded(int totalLogCount, Map<String, ArrayList<ClimateDataLog>> dataBySensorAddress) {

                        // The total covers all sensors' logs and sets the progress maximum before
                        // any row is written.
                        callback.onDataLoaded(totalLogCount);

                        Map<String, File> exportedFilesByAddress = new HashMap<>();

                        for (String sensorAddress : dataBySensorAddress.keySet()) {

                            ArrayList<ClimateDataLog> climateDataLogs = dataBySensorAddress.get(sensorAddress);

                            String fileName = createFileName(sensorAddress);
                            // An empty name means the sensor was not found. That sensor is
                            // skipped and the loop goes on with the remaining sensors.
                            if (fileName.isEmpty()) {
                                continue;
                            }

                            File file = createFile(fileName);

                            // A second lookup of the same address; if it finds no sensor, the
                            // defaults in formatSensor decide the format.
                            ExportFormat exportFormat = formatSensor(sensorAddress);

                            try (FileOutputStream fileOutput = new FileOutputStream(file);
                                 OutputStreamWriter myOutWriter = new OutputStreamWriter(fileOutput)) {

                                writeHeader(myOutWriter, exportFormat);
                                writeDataLogs(myOutWriter, climateDataLogs, exportFormat, callback);

                                // Closing here flushes the writer's buffered text to the file
                                // before the file is recorded as exported.
                                myOutWriter.close();
                                fileOutput.close();

                                exportedFilesByAddress.put(sensorAddress, file);

                            } catch (IOException e) {
                                // Files written for earlier sensors stay on disk, but the caller
                                // gets onFailed only, never their map.
                                e.printStackTrace();
                                callback.onFailed(Error.IO_ERROR);
                                return;
                            }

                        }

                        // Called once after the loop; an I/O error ends the export with onFailed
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
        // shutdown lets the queued task run to completion and then ends the thread, so export
        // returns immediately and the remaining callbacks arrive from the worker.
        executor.shutdown();

    }

    private ExportFormat formatSensor(String sensorAddress) {
        // One-element arrays let the anonymous callback store results in the enclosing method.
        final DeviceType[] deviceTypes = {DeviceType.AIR_COMFORT_TI}; // Default value
        final Boolean[] isThiEnabled = {false}; // Default value

        // The count of one is released by either callback, so await returns whether or not the
        // sensor was found.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        mSensorRepository.getSensor(sensorAddress, new SensorDataSource.GetSensorCallback() {

            @Override
            public void onSensorLoaded(SensorData sensor) {
                isThiEnabled[0] = sensor.isShowThi();
                deviceTypes[0] = sensor.getDeviceType();
                countDownLatch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                countDownLatch.countDown();
            }
        });

        try {
            // If interrupted, the wait ends early and the method continues with whatever values
            // are set, possibly the defaults.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The temperature unit is read from settings for each sensor, so all files of one export
        // use it unless the setting changes mid-export.
        return ExportFormat.setFileForExport(mAppSettings.getTemperatureUnit(),
                deviceTypes[0], isThiEnabled[0]);
    }

    @Override
    protected String createFileName(String sensorAddress) {
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        final String[] fileName = new String[1];

        mSensorRepository.getSensor(sensorAddress, new SensorDataSource.GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensor) {
                // For example address 12:34 becomes 1234, giving EXPORT_ followed by the formatted
                // time, _1234 and the sensor name in parentheses; createFile later removes
                // characters such as dots from the name.
                fileName[0] = "EXPORT_" + FILE_NAME_DATE.format(new Date()) + "_" + sensorAddress.replace(":", "") + "(" + sensor.getName() + ")";
                countDownLatch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
                // The empty name signals the export loop to skip this sensor.
                fileName[0] = "";
                countDownLatch.countDown();
            }
        });

        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return fileName[0];
    }


}
