/*
 * Connects the app to its cloud server with JSON POST requests: it checks a user's credentials,
 * pulls a device's settings and climate records into the local sensor, and pushes records that are
 * not yet synchronized. Each request opens a new HttpURLConnection with initConnection to the URL
 * chosen by getDomainName, writes a body from one of the parameter builders in post, requires HTTP
 * 200, and then parses the reply with Gson. cloudPull calls devicePull and then pullRecord with
 * the session code from the device pull; sync calls initSync once and then recordSync in a loop.
 * Both write their results through the shared sensor and climate repositories. The request methods
 * handle failure differently: some rethrow it as ServerRuntimeException, others log it and return
 * null or the unsuccessful response.
 */
package com.dortario.airqualityapp.generalhome.server;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.source.ClimateDataRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.ServerRuntimeException;
import com.dortario.airqualityapp.generalhome.login.User;
import com.dortario.airqualityapp.generalhome.server.data.SensorCloudData;
import com.dortario.airqualityapp.generalhome.server.json.DevicePullResponse;
import com.dortario.airqualityapp.generalhome.server.json.InitResponse;
import com.dortario.airqualityapp.generalhome.server.json.PullRecordResponse;
import com.dortario.airqualityapp.generalhome.server.json.RecordSyncResponse;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds the collaborators and runs blocking network calls on the caller's thread,
 * so call its public methods from a background thread.
 */
public class ServerConnection {
    private static final String TAG = "ServerConnection";

    /**
     * Set on the first getInstance call and reused after that.
     */
    private static ServerConnection mInstance;
    private final NetworkManager mNetworkManager;                   // checks whether the network is available
    private final InitSynchronization mInitSync;                    // builds the parameters for the server init
    private final RecordSynchronization mRecordSync;                // builds the parameters for the server record sync
    private final PullRecordSynchronization mPullRecordSync;        // builds the parameters for the server record pull
    private final SensorRepository mSensorRepository;               // saves the updates on the sensor
    private final ClimateDataRepository mRepository;                // stores climate data and its synchronized flag
    private final AppSettings mAppSettings;                         // login state and server domain selection
    private final DevicePull mDevicePull;                           // builds the parameters for the server device pull
    static final int PROTOCOL_VERSION = 2;
    /**
     * Both timeouts are set on every connection in initConnection; 15000 ms lets a request wait up
     * to 15 s to connect and up to 15 s for each read.
     */
    private static final int CONN_TIMEOUT = 15000;  // ms
    private static final int READ_TIMEOUT = 15000;  // ms

    /**
     * Only the first call's arguments are used; every later call returns that same instance and
     * ignores its arguments.
     */
    public static ServerConnection getInstance(NetworkManager networkManager, InitSynchronization sync, RecordSynchronization recordSynchronization, PullRecordSynchronization pullRecordSync, SensorRepository sensorRepository, ClimateDataRepository repository, AppSettings settings, DevicePull devicePull) {
        if(mInstance == null) mInstance = new ServerConnection(networkManager, sync, recordSynchronization, pullRecordSync, sensorRepository, repository, settings, devicePull);
        return mInstance;
    }
    /**
     * Preconditions.checkNotNull throws NullPointerException for any null argument, so a
     * constructed instance never holds a null collaborator.
     */
    private ServerConnection(NetworkManager networkManager, InitSynchronization sync, RecordSynchronization recordSynchronization, PullRecordSynchronization pullRecordSync, SensorRepository sensorRepository, ClimateDataRepository repository, AppSettings settings, DevicePull devicePull) {
        mNetworkManager = Preconditions.checkNotNull(networkManager);
        mInitSync = Preconditions.checkNotNull(sync);
        mRecordSync = Preconditions.checkNotNull(recordSynchronization);
        mPullRecordSync = Preconditions.checkNotNull(pullRecordSync);
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mRepository = Preconditions.checkNotNull(repository);
        mAppSettings = Preconditions.checkNotNull(settings);
        mDevicePull = Preconditions.checkNotNull(devicePull);
    }

    /**
     * Posts the user-validation body and reads an InitResponse. It calls onSuccess when the server
     * reports success and onFailed when the server reports failure. A non-200 status (post throws
     * IOException), a bad URL, a JSON error, or an empty body that gives a null response all end
     * in a catch block that calls onError.
     */
    public void validateCredentials(User user, OnUserValidationCallback callback) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(getDomainName());
            connection = initConnection(url);
            // post connection parameters
            JSONObject jsonParam = mInitSync.createUserValidationParameter(user);
            post(connection, jsonParam);

            InitResponse initResponse = getInitResponse(connection);

            if(initResponse.isSuccess()) {
                callback.onSuccess();
                disconnectFrom(connection);
            }
            else {
                callback.onFailed();
                disconnectFrom(connection);
            }

        }
        catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onError();
        }
        catch (IOException e) {
            e.printStackTrace();
            callback.onError();
        }
        catch (JSONException e) {
            e.printStackTrace();
            callback.onError();
        }
        catch (ServerRuntimeException e) {
            e.printStackTrace();
            callback.onError();
        }
        catch (Exception e) {
            e.printStackTrace();
            callback.onError();
        }
        finally {
            // Runs on every path, including each catch, so the connection is released whatever the
            // outcome.
            disconnectFrom(connection);
        }
    }


    /**
     * Brings one sensor up to date from the server. It throws ServerRuntimeException when there is
     * no network and does nothing if no user is logged in. It first compares the device-pull reply
     * with the sensor's fields and thresholds and writes the sensor once if anything changed.
     * Unless the command is IMMEDIATE_READ, it then pulls the records newer than lastDownloaded,
     * stores them, and moves the sensor's current readings and lastDownloaded to the newest
     * record.
     */
    public void cloudPull(CommandResult sensor, BleCommand.Command command) {
        if(!mNetworkManager.isNetworkAvailable())
            throw new ServerRuntimeException("Not connected to internet");

        if(mAppSettings.isUserLoggedIn()) {
            DevicePullResponse devicePullResponse = devicePull(sensor);

            if(devicePullResponse.isSuccess()) {

                boolean isUpdateRequired = false;

                // The server's period is six times smaller than the local one. Example: a server
                // period of 10 matches a local period of 60, while a local 50 counts as a change.
                // A difference in the name, the firmware, the battery level or the period triggers
                // the update.
                if(!sensor.getName().equals(devicePullResponse.getName()) || !sensor.getFirmwareVersion().equals(devicePullResponse.getFirmwareVersion()) || sensor.getBatteryLevel() != devicePullResponse.getBatteryLevel().intValue() || sensor.getPeriod() != devicePullResponse.getPeriod().intValue() * 6){
                    sensor.setFirstName(devicePullResponse.getName());
                    sensor.setFirmwareVersion(devicePullResponse.getFirmwareVersion());
                    sensor.setBatteryLevel(devicePullResponse.getBatteryLevel());

                    // The period is copied only when the server value is between 5 and 40, which
                    // gives a local period of 30 to 240. A server value of 50 leaves the local
                    // period as it is, while the name, firmware and battery are still overwritten.
                    if(devicePullResponse.getPeriod() >= 5 && devicePullResponse.getPeriod() <= 40)
                        sensor.setPeriod(devicePullResponse.getPeriod() * 6);

                    isUpdateRequired = true;
                }

                // The server's device icon is stored as the room id. A null icon leaves the room
                // id unchanged.
                if(devicePullResponse.getDeviceIcon() != null && devicePullResponse.getDeviceIcon().intValue() != sensor.getRoomId()) {
                    sensor.setRoomId(devicePullResponse.getDeviceIcon());
                    isUpdateRequired = true;
                }

                // Thresholds are replaced only when both the min and the max settings are present.
                // Each new Threshold takes its bounds from the server but keeps the local enabled
                // flag, false if the local threshold is null. The nutrient upper bound is always
                // Nutrient.MAX, not a server value.
                if(devicePullResponse.getDeviceMinSettings() != null && devicePullResponse.getDeviceMaxSettings() != null){
                    DevicePullResponse.DeviceThresholdSettings minSettings = devicePullResponse.getDeviceMinSettings();
                    DevicePullResponse.DeviceThresholdSettings maxSettings = devicePullResponse.getDeviceMaxSettings();

                    Threshold temperatureThreshold = new Threshold(minSettings.getTemperature().intValue(), maxSettings.getTemperature().intValue());
                    temperatureThreshold.setEnabled(sensor.getTemperatureThreshold() != null && sensor.getTemperatureThreshold().isEnabled());
                    Threshold humidityThreshold = new Threshold(minSettings.getHumidity().intValue(), maxSettings.getHumidity().intValue());
                    humidityThreshold.setEnabled(sensor.getHumidityThreshold() != null && sensor.getHumidityThreshold().isEnabled());
                    Threshold soilMoistureThreshold = new Threshold(minSettings.getSoilMoisture().intValue(), maxSettings.getSoilMoisture().intValue());
                    soilMoistureThreshold .setEnabled(sensor.getMoistureThreshold() != null && sensor.getMoistureThreshold().isEnabled());
                    Threshold soilNutrientThreshold = new Threshold(minSettings.getSoilNutrient().intValue(), Nutrient.MAX);
                    soilNutrientThreshold.setEnabled(sensor.getNutrientThreshold() != null &&sensor.getNutrientThreshold().isEnabled());

                    // a missing local threshold counts as changed
                    if(sensor.getTemperatureThreshold() == null || !sensor.getTemperatureThreshold().equals(temperatureThreshold)
                            || sensor.getHumidityThreshold() == null || !sensor.getHumidityThreshold().equals(humidityThreshold)
                            || sensor.getMoistureThreshold() == null || !sensor.getMoistureThreshold().equals(soilMoistureThreshold)
                            || sensor.getNutrientThreshold() == null || !sensor.getNutrientThreshold().equals(soilNutrientThreshold)){
                        sensor.setTemperatureThreshold(temperatureThreshold);
                        sensor.setHumidityThreshold(humidityThreshold);
                        sensor.setMoistureThreshold(soilMoistureThreshold);
                        sensor.setNutrientThreshold(soilNutrientThreshold);

                        isUpdateRequired = true;
                    }
                }

                // A server value of 1 turns e-mail notification on and any other non-null value
                // turns it off. A null value leaves the local flag alone.
                if(devicePullResponse.getUserNotifEmail() != null && sensor.getUserNotifEmail() != (devicePullResponse.getUserNotifEmail() == 1)){
                    sensor.setUserNotifEmail(devicePullResponse.getUserNotifEmail() == 1);
                    isUpdateRequired = true;
                }

                if(devicePullResponse.getDevicePhoto() != null) {
                    int photo = devicePullResponse.getDevicePhoto();
                }

                // lastUpdated is in seconds (milliseconds / 1000). The sensor is written once,
                // however many of the blocks above flagged a change.
                if(isUpdateRequired){
                    sensor.setLastUpdated(System.currentTimeMillis() / 1000L);
                    mSensorRepository.updateSensor(sensor);
                }
            }

            // An immediate read needs only the device settings, so it returns before the record
            // pull and leaves lastDownloaded unchanged.
            if(command == BleCommand.Command.IMMEDIATE_READ) return;
            Logger.d("CloudPullZero", "cloud pull at t=" + sensor.getLastDownloaded());
            // pullRecord returns null after an I/O failure or an empty reply, so the next check
            // makes those cases end quietly without changing the sensor.
            PullRecordResponse pullRecordResponse = pullRecord(devicePullResponse.getSessionCode(), sensor.getLastDownloaded());
            if(pullRecordResponse == null || pullRecordResponse.getRecords() == null) return;

            List<ClimateDataLog> logs = new ArrayList<>();
            Logger.d("CloudSync", "CloudPull -> session code: " + devicePullResponse.getSessionCode());
            Logger.d("CloudSync", "CloudPull -> last timestamp: " + sensor.getLastDownloaded() + " -> " + new Date(sensor.getLastDownloaded() * 1000));
            Logger.d("CloudSync", "CloudPull -> pulled record size: " + pullRecordResponse.getRecords().size());
            if(pullRecordResponse.getRecords().size() != 0) {
                Logger.d("CloudPullZero", "cloud pull result size=" + pullRecordResponse.getRecords().size());
                for (SensorCloudData record : pullRecordResponse.getRecords()) {

                    // For soil-quality devices, the record's humidity, temperature, VOC and CO2 go
                    // into the constructor's last four value slots and the first four are zero.
                    // Other devices fill the first four slots and zero the last four. Every log is
                    // built with its final flag true.
                    if (sensor.getDeviceType().equals(DeviceType.SOIL_QUALITY))
                        logs.add(new ClimateDataLog(record.getTimeStamp(), 0.0F, 0.0F, 0, 0, record.getHumidity(), record.getTemperature(), record.getVoc(), record.getCo2(), true));
                    else
                        logs.add(new ClimateDataLog(record.getTimeStamp(), record.getHumidity(), record.getTemperature(), record.getCo2(), record.getVoc(), 0.0F, 0.0F, 0.0F, 0.0F, true));

                }

                // create list timestamps for synchronization
                long[] timestamps = new long[logs.size()];
                // These start from the last record in list order. They stay the sensor's new
                // readings when no record is newer than lastDownloaded, so even then the sensor
                // takes the last listed values.
                float currentTemperature = logs.get((logs.size() - 1)).getTemperatureRawValue();
                float currentHumidity = logs.get((logs.size() - 1)).getHumidityRawValue();
                int currentCo2 = logs.get((logs.size() - 1)).getCo2RawValue();
                int currentVoc = logs.get((logs.size() - 1)).getVocRawValue();
                float currentNutrient = logs.get((logs.size() - 1)).getNutrientRawValue();
                float currentMoisture = logs.get((logs.size() - 1)).getMoistureRawValue();
                float currentLux = logs.get((logs.size() - 1)).getLuxRawValue();
                float currentUv = logs.get((logs.size() - 1)).getUvRawValue();

                // Keeps the values of the record with the greatest timestamp above lastDownloaded,
                // and a tie keeps the earlier one. Example: lastDownloaded 100 and records at 150,
                // 300, 200 give the values at 300 and latestTimestamp = 300. If every record is at or before
                // 100, latestTimestamp stays 100.
                long latestTimestamp = sensor.getLastDownloaded();

                // Fills timestamps for every pulled record, not only for the newer ones, so the
                // marking step later covers the whole batch.
                for (int i = 0; i < logs.size(); i++) {
                    ClimateDataLog log = logs.get(i);
                    timestamps[i] = log.getUnixTimestamp();
                    if (log.getUnixTimestamp() > latestTimestamp) {
                        currentNutrient = log.getNutrientRawValue();
                        currentMoisture = log.getMoistureRawValue();
                        currentUv = log.getUvRawValue();
                        currentLux = log.getLuxRawValue();
                        currentTemperature = log.getTemperatureRawValue();
                        currentHumidity = log.getHumidityRawValue();
                        currentCo2 = log.getCo2RawValue();
                        currentVoc = log.getVocRawValue();
                        latestTimestamp = log.getUnixTimestamp();
                    }
                }

                // updates the sensor data
                sensor.setTemperature(currentTemperature);
                sensor.setHumidity(currentHumidity);
                sensor.setCo2(currentCo2);
                sensor.setVoc(currentVoc);
                sensor.setMoisture(currentMoisture);
                sensor.setNutrient(currentNutrient);
                sensor.setLux(currentLux);
                sensor.setUv(currentUv);

                // The next cloudPull asks the server for records after this timestamp, so each
                // record is downloaded only once as long as the server timestamps increase.
                sensor.setLastDownloaded(latestTimestamp);
                sensor.setLastUpdated(TktTimestamp.getCurrentUnixTimestamp());

                if(!logs.isEmpty()) {
                    Logger.d("CloudPullZero", "saving data logs and updating sensor..");
                    // save the record and update sensor

                    mRepository.saveClimateData(sensor, logs);
                    // update sensor data
                    mSensorRepository.updateSensor(sensor);
                    // set record logs to synchronized
                    mRepository.markSynchronizedRecords(sensor.getAddress(), timestamps);
                }
            }
        }

    }

    /**
     * SYNCHRONIZATIONS
     */

    public void sync(CommandResult sensor) throws ServerRuntimeException {
        if(!mNetworkManager.isNetworkAvailable()){
            Logger.d("CloudSync", "Sync ->  NETWORK IS NOT AVAILABLE");
            throw new ServerRuntimeException("Not connected to internet");
        }

        /*
            STEPS
            1. Get session code from Init Sync
            2. Get the unsynchronized records
                3. if no record left, (done)
                4. if there are records, go to 5
            5. Start the synchronization
                6. if success, (goto 2)
                7. if failed, (done)
        */

        Logger.d("CloudSync", "Sync -> initiating sequence...for sensor: " + sensor.getName());
        // initSync throws only for a malformed URL. On other failures it returns null or an
        // unsuccessful response. A null response ends the sequence; the loop below still reads
        // the session code from an unsuccessful one.
        InitResponse initResponse = initSync(sensor);
        if(initResponse == null) {
            Logger.d("CloudSync", "Sync -> init sync returned no response");
            return;
        }
        // The repository returns the rows as a JSONArray. An empty array skips the loop and the
        // method ends after the init call.
        JSONArray records = mRepository.getUnsyncRecords(sensor.getAddress());
        Logger.d("CloudSync", "Sync -> get un-sync records: " + records.length());
        // Each pass re-reads the unsynced records from the repository. The loop therefore ends
        // when the records acknowledged in recSync.getList() are marked, when a pass leaves the
        // same batch unsynced, or when a batch returns null.
        while(records.length() != 0){

            // The timestamp is read only for the log; a JSONException here is logged and the batch
            // is still sent.
            try {
                Logger.d("CloudSync", "Sync -> last record timestamp from this unsync -> " + records.get(records.length()-1));
            } catch (JSONException e) {
                Logger.e("CloudSync", "Sync -> last record timestamp exception occurred -> " + e.getMessage());
                e.printStackTrace();
            }

            Logger.d("CloudSync", "Sync -> initiate record sync...");
            // The whole current batch goes in one request, together with the init session code.
            RecordSyncResponse recSync = recordSync(initResponse.getSessionCode(), records);

            // A null means the reply had no line that parsed as JSON; the loop stops and the
            // records stay unsynchronized for a later call.
            if(recSync == null) {
                Logger.d("CloudSync", "Record sync failed to finish with remaining records");
                break;
            }

            Logger.d("CloudSync", "Sync -> initiating record synchronization");
            // The batch is saved as a string before marking and compared with the re-read batch.
            // Example: three records sent and none acknowledged gives the same string, so the loop
            // stops instead of resending forever; if two of three are acknowledged, the next pass
            // sends only the third.
            String previousBatch = records.toString();
            mRepository.markSynchronizedRecords(sensor.getAddress(), recSync.getList());
            records = mRepository.getUnsyncRecords(sensor.getAddress());
            Logger.d("CloudSync", "Sync -> get un-sync records: " + records.length());
            if(records.toString().equals(previousBatch)) {
                Logger.d("CloudSync", "Record sync acknowledged none of the sent records");
                break;
            }
        }

        Logger.d("CloudSync","Sync -> end sequence...");
    }
    /**
     * Posts the device-pull body and returns the parsed reply, including an unsuccessful one. A
     * non-200 status, an empty body, a bad URL or a JSON error is rethrown as
     * ServerRuntimeException. A ServerRuntimeException raised inside the try is only logged, and
     * the method returns the response read so far, which is null if the error came before parsing.
     */
    private DevicePullResponse devicePull(CommandResult sensor) {
        HttpURLConnection connection = null;
        DevicePullResponse response = null;
        try {
            URL url = new URL(getDomainName());
            connection = initConnection(url);
            // post connection parameters
            JSONObject params = mDevicePull.createParameters(sensor);
            post(connection, params);

            response = getDevicePullResponse(connection);
            if(response == null) throw new IOException("Empty device pull response");
            Logger.d("CloudSync", "CloudDevicePull -> getInitResponse is success? -> " + "" + response.isSuccess());
            if(!response.isSuccess()){
                Logger.d("CloudSync", "CloudDevicePull -> devicePull NOT SUCCESS ServerRuntimeException");
                disconnectFrom(connection);
                return response;
            }

            return response;
        } catch (MalformedURLException e) {
            Logger.e("CloudSync", "CloudDevicePull -> MalformedURLException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        } catch (IOException e) {
            Logger.e("CloudSync", "CloudDevicePull -> IOException -> " + e.getMessage());
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        } catch (JSONException e) {
            Logger.e("CloudSync", "CloudDevicePull -> JSONException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        } catch (ServerRuntimeException e) {
            Logger.e("CloudSync", "CloudDevicePull -> ServerRuntimeException");
            e.printStackTrace();
            return response;
        } finally {
            Logger.e("CloudSync", "CloudDevicePull -> disconnect connection");
            disconnectFrom(connection);
        }
    }
    /**
     * Opens a sync session. An unsuccessful reply throws inside the try, and that exception is
     * caught below, so the method returns the unsuccessful response. I/O and JSON errors return
     * the response read so far, possibly null. A null reply fails on the isSuccess call and ends
     * in the generic catch, which returns null. Only a malformed URL is rethrown.
     */
    public InitResponse initSync(CommandResult sensor) {
        HttpURLConnection connection = null;

        InitResponse initResponse = null;
        try {
            URL url = new URL(getDomainName());
            connection = initConnection(url);
            // post connection parameters
            JSONObject jsonParam = mInitSync.createParameters(sensor);
            post(connection, jsonParam);

            initResponse = getInitResponse(connection);
            Logger.d("CloudSync", "CloudInitSync -> getInitResponse is success? -> " + "" + initResponse.isSuccess());
            if(!initResponse.isSuccess()){
                Logger.d("CloudSync", "CloudInitSync -> initsync NOT SUCCESS ServerRuntimeException");
                disconnectFrom(connection);
                throw new ServerRuntimeException("Initsync unsuccessful");
            }

            return initResponse;
        }
        catch (MalformedURLException e) {
            Logger.e("CloudSync", "CloudInitSync -> MalformedURLException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        catch (IOException e) {
            Logger.e("CloudSync", "CloudInitSync -> IOException -> " + e.getMessage());
            e.printStackTrace();

        }
        catch (JSONException e) {
            Logger.e("CloudSync", "CloudInitSync -> JSONException");
            e.printStackTrace();

        }
        catch (ServerRuntimeException e) {
            Logger.e("CloudSync", "CloudInitSync -> ServerRuntimeException");
            e.printStackTrace();

        }
        catch (Exception e) {
            Logger.e("CloudSync", "CloudInitSync -> Exception");
            e.printStackTrace();

        } finally {
            Logger.d("CloudSync", "CloudInitSync -> disconnect connection");
            disconnectFrom(connection);
        }

        return initResponse;
    }

    /**
     * Read again for every request, so a change to the server setting applies to the next call.
     * Every operation posts to this one URL; only the JSON body tells the operations apart.
     */
    private String getDomainName() {
        if(mAppSettings.isDevelopmentServerDomainUsed()) {
            Logger.d("CloudServerLogs", "CloudRecordSync -> DEV MODE");
            return Servers.DEVELOPMENT.url();
        }
        else {
            Logger.d("CloudServerLogs", "CloudRecordSync -> PRODUCTION MODE");
            return Servers.PRODUCTION.url();
        }
    }
    /**
     * Posts one batch of records with the session code. It returns null when no reply line parsed,
     * throws ServerRuntimeException for an unsuccessful reply, and rethrows every checked failure
     * as ServerRuntimeException, so the null return is the only failure its caller sees without an
     * exception.
     */
    private RecordSyncResponse recordSync(String sessionCode, JSONArray records) throws ServerRuntimeException {
        HttpURLConnection connection = null;

        RecordSyncResponse response = null;
        try {
            URL url = new URL(getDomainName());
            connection = initConnection(url);
            // post connection parameters
            JSONObject jsonParam = mRecordSync.createParameters(sessionCode, records);
            Log.d("CloudSync", "CloudRecordSync -> Params: " + jsonParam.toString());
            post(connection, jsonParam);

            response = getRecordSyncResponse(connection);

            if(response != null)
            {
                Logger.d("CloudSync", "CloudRecordSync -> recordSyncResponse: " + response.toString());

                if(!response.isSuccess()){
                    Logger.d("CloudSync", "CloudRecordSync -> recordSync NOT SUCCESS ServerRuntimeException");
                    disconnectFrom(connection);
                    throw new ServerRuntimeException("RecordSync unsuccessful");
                }
            }

            return response;
        }
        catch (MalformedURLException e) {
            Logger.e("CloudSync", "CloudRecordSync -> MalformedURLException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        catch (IOException e) {
            Logger.e("CloudSync", "CloudRecordSync -> IOException -> " + e.getMessage());
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        catch (JSONException e) {
            Logger.e("CloudSync", "CloudRecordSync -> JSONException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        catch (ServerRuntimeException e ) {
            Logger.e("CloudSync", "CloudRecordSync -> ServerRuntimeException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        finally {
            Logger.d("CloudSync", "CloudRecordSync -> disconnect connection");
            disconnectFrom(connection);
        }
    }
    /**
     * Requests the records after last_timestamp. An empty reply is turned into an IOException, and
     * that exception, like a non-200 status, is logged and leads to a null return. An unsuccessful
     * reply is returned as it is, so cloudPull still uses its record list if one is present. A bad
     * URL or a JSON error is rethrown.
     */
    private PullRecordResponse pullRecord(String sessionCode, long last_timestamp) throws ServerRuntimeException {
        HttpURLConnection connection = null;

        PullRecordResponse response = null;
        try {
            URL url = new URL(getDomainName());
            connection = initConnection(url);
            // post connection parameters
            JSONObject jsonParam = mPullRecordSync.createParameters(sessionCode, last_timestamp);

            post(connection, jsonParam);

            response = getPullRecordResponse(connection);
            if(response == null) throw new IOException("Empty record pull response");

            if(!response.isSuccess()){
                Logger.e("CloudSync", "CloudPullRecord -> RecordPull NOT SUCCESS ServerRuntimeException");
                disconnectFrom(connection);
            }

            return response;
        }
        catch (MalformedURLException e) {
            Logger.e("CloudSync", "CloudPullRecord -> MalformedURLException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        catch (IOException e) {
            Logger.e("CloudSync", "CloudPullRecord -> IOException");
            e.printStackTrace();
        }
        catch (JSONException e) {
            Logger.e("CloudSync", "CloudPullRecord -> JSONException");
            e.printStackTrace();
            throw new ServerRuntimeException(e.getMessage());
        }
        catch (ServerRuntimeException e) {
            Logger.e("CloudSync", "CloudPullRecord -> ServerRuntimeException");
            e.printStackTrace();
        }
        finally {
            disconnectFrom(connection);
        }

        return response;
    }
    /**
     * Accepts null because the finally blocks call it even when the URL or the connection failed
     * before a connection existed.
     */
    private void disconnectFrom(HttpURLConnection connection) {
        if (connection != null)
            connection.disconnect();
    }
    /**
     * Sets up a JSON POST with both timeouts; setDoOutput(true) is required before post can open
     * the output stream. Redirects are followed. connect() opens the link here, so a connection
     * failure surfaces as IOException from this method.
     */
    private HttpURLConnection initConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type","application/json");
        connection.setRequestProperty("Accept","application/json");
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(CONN_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setAllowUserInteraction(false);
        connection.setInstanceFollowRedirects(true);
        connection.setDoOutput(true);

        connection.connect();

        return connection;
    }
    /**
     * Writes the JSON text and flushes it. getResponseCode then blocks until the server answers,
     * and only then do the get*Response methods read the body.
     */
    private void post(HttpURLConnection connection, JSONObject parameters) throws IOException {
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());

        wr.write(parameters.toString());
        wr.flush();


        Logger.d("CloudSync", String.valueOf(connection.getResponseCode()));
        int HttpResult = connection.getResponseCode();
        Logger.d("CloudSync", "Response Code: " + HttpResult);

        // Only 200 counts as success. Example: a 204 or a 500 disconnects and throws IOException,
        // which each caller's IOException catch handles.
        if(HttpResult != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Connection not OK");
        }
    }
    /**
     * Parses every line of the body, and the last line wins. An empty body returns null, which
     * devicePull turns into an IOException.
     */
    private DevicePullResponse getDevicePullResponse(HttpURLConnection connection) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        System.out.println("DevicePullResponse Output from Server .... \n");

        DevicePullResponse response = null;
        String line = null;

        while ((line = reader.readLine()) != null) {
            Logger.d("DevicePullResponse", "Line:" + line);
            response = new Gson().fromJson( line, DevicePullResponse.class);
        }

        if(response != null)
            response.isSuccess();

        return response;
    }
    /**
     * Stops at the first empty line, so anything after a blank line is ignored, and the last
     * non-empty line before it is the result. It is declared to throw Exception, so its callers
     * need a generic catch.
     */
    private InitResponse getInitResponse(HttpURLConnection connection) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        System.out.println("InitResponse Output from Server .... \n");

        InitResponse response = null;
        String line = null;

        while ((line = reader.readLine()) != null) {
            if(line.equals("")) break;

            response = new Gson().fromJson( line, InitResponse.class);
        }

        if(response != null)
            response.isSuccess();

        return response;
    }
    /**
     * A line that fails to parse leaves the earlier result in place. Example: a valid JSON line
     * followed by a trailing text line still returns the parsed response.
     */
    private RecordSyncResponse getRecordSyncResponse(HttpURLConnection connection) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        System.out.println("RecordSyncResponse Output from Server .... \n");

        RecordSyncResponse response = null;
        String line = null;

        // lines that are not valid JSON are logged and skipped
        while ((line = reader.readLine()) != null) {

            Logger.d("CloudSync", "CloudRecordSync -> read line: " + line.toString());

            try {
                response = new Gson().fromJson( line, RecordSyncResponse.class);
            } catch (JsonSyntaxException e) {
                Logger.d("CloudSync", "CloudRecordSync -> json syntax exception: " + e.getMessage());
            }
        }


        return response;
    }
    /**
     * Keeps the last parsed line. There is no syntax handling here, so a malformed line throws out
     * of this method.
     */
    private PullRecordResponse getPullRecordResponse(HttpURLConnection connection) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        System.out.println("PullRecordResponse Output from Server .... \n");

        PullRecordResponse response = null;
        String line = null;

        while ((line = reader.readLine()) != null) {
            response = new Gson().fromJson( line, PullRecordResponse.class);
        }
        return response;
    }

    /**
     * Exactly one of these methods is reached for a normal run of validateCredentials: onSuccess
     * when the server accepts, onFailed when it rejects, and onError when the request or the reply
     * could not be handled.
     */
    public interface OnUserValidationCallback {
        void onSuccess();
        void onFailed();
        void onError();
    }
}
