/*
 * Caches sensors and notifies watchers in front of a local SensorDataSource. Every call is
 * delegated to that source. getSensors and getSensor answer from an address-keyed map while
 * mIsCacheDirty is false. Write methods set the dirty flag before writing. They then call notify,
 * which goes through getSensor, so watchers receive the freshly stored SensorData rather than a
 * cached copy. Only refreshCache, reached through a full getSensors load, clears the flag again.
 */
package com.dortario.airqualityapp.generalhome.data.source;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;
import com.dortario.airqualityapp.generalhome.exceptions.SensorNotInDatabaseRuntimeException;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorRepository extends Subject<SensorData> implements SensorDataSource {

    /**
     * Single shared instance; the data source passed to the first getInstance call is the one kept
     * for the life of the process.
     */
    private static SensorRepository mInstance;

    private final SensorDataSource mLocalDataSource;

    /**
     * Keyed by sensor address and created lazily, so it stays null until a full load, a
     * single-sensor load or deleteAllSensors creates it.
     */
    private ConcurrentHashMap<String, SensorData> mCache;

    //True if the data has changed
    private boolean mIsCacheDirty;

    private SensorRepository(SensorDataSource localDataSource) {
        mLocalDataSource = Preconditions.checkNotNull(localDataSource);
        AirComfortApplication.logDiffSinceStart("SensorRepository");
    }

    /**
     * The argument is used only when no instance exists yet; later calls return the existing
     * instance whatever source they pass.
     */
    public static SensorRepository getInstance(SensorDataSource localDataSource) {
        if (mInstance == null) {
            mInstance = new SensorRepository(localDataSource);
        }
        return mInstance;
    }

    @Override
    public void getThiEnabledSensors(final LoadSensorsCallback callback) {
        Preconditions.checkNotNull(callback);

        // THI-enabled and horticulture queries bypass the cache entirely and always go to the
        // local source, handing the caller a fresh ArrayList copy.
        mLocalDataSource.getThiEnabledSensors(new LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensorDatas) {
                List<SensorData> list = new ArrayList<>(sensorDatas);
                callback.onSensorsLoaded(list);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void getHorticultureSensors(final LoadSensorsCallback callback) {
        Preconditions.checkNotNull(callback);

        mLocalDataSource.getHorticultureSensors(new LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensorDatas) {
                List<SensorData> list = new ArrayList<>(sensorDatas);
                callback.onSensorsLoaded(list);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    @Override
    public void getSensors(final LoadSensorsCallback callback) {
        Preconditions.checkNotNull(callback);

        // A null map means nothing has been loaded yet, and a dirty flag means a write happened
        // since the last full load; either case reloads everything and rebuilds the map.
        if (mCache == null || mIsCacheDirty) {
            mLocalDataSource.getSensors(new LoadSensorsCallback() {
                @Override
                public void onSensorsLoaded(List<SensorData> sensorDatas) {
                    refreshCache(sensorDatas);
                    List<SensorData> list = new ArrayList<>(sensorDatas);
                    callback.onSensorsLoaded(list);
                }

                @Override
                public void onDataNotAvailable() {
                    callback.onDataNotAvailable();
                }
            });
        } else {
            // Builds the answer from the map, keeping only the first value seen for each address;
            // for example, values with addresses A, A and B yield a two-element list. Order
            // follows the map's iteration, not insertion.
            List<SensorData> filter = new ArrayList<>();
            // Snapshots the map's values so the loops walk a fixed list even if another call
            // changes the map meanwhile.
            List<SensorData> cacheList = new CopyOnWriteArrayList<>(mCache.values());
            for (SensorData sensorData : cacheList) {
                boolean added = false;
                for (SensorData sensor : filter) {
                    if (!added && sensorData.getAddress().equals(sensor.getAddress())) {
                        added = true;
                    }
                }
                if (!added) {
                    filter.add(sensorData);
                }
            }
            callback.onSensorsLoaded(filter);
        }
    }

    /**
     * Rebuilds the map from a full load and is the only place that clears the dirty flag.
     */
    private void refreshCache(List<SensorData> sensorDatas) {
        if (mCache == null) {
            mCache = new ConcurrentHashMap<>();
        }
        // Clearing first drops sensors that the full load no longer returns.
        mCache.clear();
        for (SensorData sensorData : sensorDatas) {
            //If a key already exist, remove it AND put it again
            if (mCache.containsKey(sensorData.getAddress())) {
                mCache.remove(mCache.get(sensorData.getAddress()));
            }
            // put replaces any earlier entry with the same address, so with duplicate addresses in
            // the list the last one wins.
            mCache.put(sensorData.getAddress(), sensorData);
        }
        mIsCacheDirty = false;
    }

    @Override
    public void getSensor(final String address, final GetSensorCallback callback) {
        Preconditions.checkNotNull(address);
        Preconditions.checkNotNull(callback);

        final SensorData cachedSensor = getSensorFromCache(address);

        // Respond immediately with cache if available and not dirty
        if (cachedSensor != null && !mIsCacheDirty) {
            callback.onSensorLoaded(cachedSensor);
            return;
        }

        // Load from the local data source if needed.
        mLocalDataSource.getSensor(address, new GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensorData) {
                // Do in memory cache update
                if (mCache == null) {
                    mCache = new ConcurrentHashMap<>();
                }
                // Stores the reloaded sensor but leaves the dirty flag set, so later single
                // lookups keep going to the local source until getSensors runs a full refresh.
                mCache.put(sensorData.getAddress(), sensorData);

                callback.onSensorLoaded(sensorData);
            }

            @Override
            public void onDataNotAvailable() {
                callback.onDataNotAvailable();
            }
        });
    }

    private SensorData getSensorFromCache(String address) {
        Preconditions.checkNotNull(address);
        if (mCache == null || mCache.isEmpty()) {
            return null;
        }
        return mCache.get(address);
    }

    @Override
    public void saveSensor(CommandResult sensor) throws ApplicationRuntimeException {
        Preconditions.checkNotNull(sensor);

        // The flag is set before the write and before notify, so that notify's getSensor call
        // skips the stale cached entry and reads the stored version.
        mIsCacheDirty = true;
        mLocalDataSource.saveSensor(sensor);
        notify(sensor.getAddress());
    }

    @Override
    public boolean updateSensor(CommandResult sensor) throws SensorNotInDatabaseRuntimeException {
        Preconditions.checkNotNull(sensor);

        mIsCacheDirty = true;
        boolean result = mLocalDataSource.updateSensor(sensor);
        // Watchers are told only when the local source reports that the update took effect; the
        // cache is marked dirty either way.
        if (result)
            notify(sensor.getAddress());
        return result;
    }

    @Override
    public void updateSensor(String address, Map<String, String> map) {
        Preconditions.checkNotNull(address);
        Preconditions.checkNotNull(map);

        mIsCacheDirty = true;
        mLocalDataSource.updateSensor(address, map);
        notify(address);
    }

    @Override
    public void updateHorticultureSensor(List<CommandResult> values, OnFinishUpdateCallback callback) {
        Preconditions.checkNotNull(values);
        Preconditions.checkNotNull(callback);

        mIsCacheDirty = true;
        mLocalDataSource.updateHorticultureSensor(values, callback);
        // Notifies each address right after handing the list to the local source, without waiting
        // for the OnFinishUpdateCallback.
        for (int i = 0; i < values.size(); i++) {
            notify(values.get(i).getAddress());
        }
    }

    @Override
    public void forceDisableAllSensorsThi(List<SensorData> values
            , OnDisableThiSensorListener callback) {

        // Passed straight through: the cache is not marked dirty and no watcher is notified here.
        mLocalDataSource.forceDisableAllSensorsThi(values, callback);
    }

    /**
     * Reloads the sensor through getSensor and pushes it to watchers. If no data is available, for
     * example after deleteSensor, watchers get a notification with no sensor.
     */
    public void notify(String address) {
        getSensor(address, new GetSensorCallback() {
            @Override
            public void onSensorLoaded(SensorData sensorData) {
                setChanged();
                notifyWatchers(sensorData);
            }

            @Override
            public void onDataNotAvailable() {
                setChanged();
                notifyWatchers();
            }
        });
    }

    @Override
    public void deleteAllSensors() {
        // The cache is emptied but the dirty flag is left as it was and no watcher is notified.
        // While the flag is clear, getSensors answers with an empty list from the map.
        mLocalDataSource.deleteAllSensors();
        // Do in memory cache update
        if (mCache == null) {
            mCache = new ConcurrentHashMap<>();
        }
        mCache.clear();
    }

    @Override
    public void deleteSensor(String address) {
        mLocalDataSource.deleteSensor(Preconditions.checkNotNull(address));
        // Removing the entry first makes notify's getSensor miss the cache and ask the local
        // source, whose answer decides which watcher notification is sent.
        if (mCache != null) {
            mCache.remove(address);
        }
        notify(address);
    }

    @Override
    public void resetSensorsThi(ResetSensorCallback callback) {
        // Unlike the timestamp resets, this marks the cache dirty before the reset starts, and the
        // callback must not be null.
        mIsCacheDirty = true;
        mLocalDataSource.resetSensorsThi(Preconditions.checkNotNull(callback));
    }

    @Override
    public void resetSensorsTimestamp(final ResetSensorCallback resetSensorCallback) {
        mLocalDataSource.resetSensorsTimestamp(new ResetSensorCallback() {
            @Override
            public void onSensorResetFinish() {
                // The timestamp resets mark the cache dirty only once the source reports a
                // finished reset. A null caller callback is allowed and simply skipped.
                mIsCacheDirty = true;
                if (resetSensorCallback != null)
                    resetSensorCallback.onSensorResetFinish();
            }

            @Override
            public void onNoSensorReset() {
                if (resetSensorCallback != null)
                    resetSensorCallback.onNoSensorReset();
            }
        });
    }

    @Override
    public void resetSensorTimestamp(String address, final ResetSensorCallback resetSensorCallback) {
        mLocalDataSource.resetSensorTimestamp(address, new ResetSensorCallback() {
            @Override
            public void onSensorResetFinish() {
                mIsCacheDirty = true;
                if (resetSensorCallback != null)
                    resetSensorCallback.onSensorResetFinish();
            }

            @Override
            public void onNoSensorReset() {
                if (resetSensorCallback != null)
                    resetSensorCallback.onNoSensorReset();
            }
        });
    }

    @Override
    public void resetSensorTimestamp(String address, long start, long end, final ResetSensorCallback resetSensorCallback) {
        mLocalDataSource.resetSensorTimestamp(address, start, end, new ResetSensorCallback() {
            @Override
            public void onSensorResetFinish() {
                mIsCacheDirty = true;
                if (resetSensorCallback != null)
                    resetSensorCallback.onSensorResetFinish();
            }

            @Override
            public void onNoSensorReset() {
                if (resetSensorCallback != null)
                    resetSensorCallback.onNoSensorReset();
            }
        });
    }

    /**
     * Marks the cache as invalid, to force an update the next time data is requested.
     */
    public void setCacheDirty() {
        mIsCacheDirty = true;
    }
}
