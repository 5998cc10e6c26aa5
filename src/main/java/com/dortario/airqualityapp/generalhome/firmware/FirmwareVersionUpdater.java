/*
 * Counts stored sensors whose firmware is older than the bundled firmware for their device type,
 * and reports the count to registered callbacks on the main thread. checkOutdatedFwCount first
 * reads all bundled firmware on the calling thread. One worker thread then requests the sensor
 * list once per device type, while a second thread waits on a latch that each request's callback
 * counts down. Once every type has answered, the count and firmware map are posted to the main
 * looper after 50 ms. Registering the first callback subscribes to the repository, whose updates
 * rerun the count, and removing the last callback unsubscribes.
 */
package com.dortario.airqualityapp.generalhome.firmware;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class aims to count the number of sensors with outdated firmware
 */

public class FirmwareVersionUpdater implements Subject.Watcher<SensorData> {
  /**
   * Set by the first getInstance call; arguments passed on later calls are ignored.
   */
  private static FirmwareVersionUpdater mInstance;

  private final FirmwareReader mReader;
  private final SensorRepository mSensorRepository;
  /**
   * Copy-on-write, so notifyListeners can iterate while callbacks are added or removed from other
   * threads.
   */
  private List<FirmwareCountCallback> mCallbacks = new CopyOnWriteArrayList<>();
  private Handler handler = new Handler(Looper.getMainLooper());

  FirmwareVersionUpdater(FirmwareReader reader, SensorRepository repository) {
    this.mReader = Preconditions.checkNotNull(reader);
    this.mSensorRepository = Preconditions.checkNotNull(repository);
    AirComfortApplication.logDiffSinceStart("FirmwareVersionUpdater");
  }

  public static FirmwareVersionUpdater getInstance(FirmwareReader reader, SensorRepository repository) {
    if(mInstance==null) {
      mInstance = new FirmwareVersionUpdater(reader, repository);
    }
    return mInstance;
  }

  public void checkOutdatedFwCount() {
    final DeviceType[] deviceTypes = DeviceType.values();
    final AtomicInteger outdated = new AtomicInteger();
    // One count per device type, released by either the loaded or the no-data callback.
    final CountDownLatch latch = new CountDownLatch(deviceTypes.length);

    final Map<DeviceType, FirmwareBinaryMap> firmwareDeviceTypeMap = mReader.readAll();

    new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            // On interrupt the trace is printed, and listeners are still notified with the count
            // reached so far.
            latch.await();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // The main looper makes callbacks run on the UI thread.
          FirmwareVersionUpdater.this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              notifyListeners(outdated.get(), firmwareDeviceTypeMap);
            }
          }, 50);
        }
      }).start();

    Thread t = new Thread(new Runnable() {
      @Override
      public void run() {

        for (final DeviceType deviceType : deviceTypes) {
          final FirmwareBinaryMap binaryMap = firmwareDeviceTypeMap.get(deviceType);

          // The full sensor list is fetched once per device type, and a sensor is counted only
          // under its own type.
          mSensorRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensors) {
              for (SensorData data : sensors) {
                // readAll stores a map for every DeviceType, so binaryMap is not null here; the
                // comparison uses the zone A version.
                if (deviceType == data.getDeviceType()
                    && binaryMap.isVersionNewerThan(data.getFirmwareVersion())
                    && data.isUpgradeable()) {
                  // Atomic because load callbacks and the notifying thread may run on different
                  // threads.
                  outdated.incrementAndGet();
                }
              }
              latch.countDown();
            }

            @Override
            public void onDataNotAvailable() {
              latch.countDown();
            }
          });
        }
      }
    });
    t.start();

  }

  private void notifyListeners(int count, Map<DeviceType, FirmwareBinaryMap> firmwareDeviceTypeMap) {
    for (FirmwareCountCallback callback : mCallbacks) {
      callback.onDoneCounting(count, firmwareDeviceTypeMap);
    }
  }

  /**
   * Duplicates are ignored, and the repository subscription is made before the first callback is
   * added.
   */
  public void register(FirmwareCountCallback callback) {
    if (!mCallbacks.contains(callback)) {
      if (mCallbacks.size() == 0) {
        mSensorRepository.register(this);
      }
      mCallbacks.add(Preconditions.checkNotNull(callback));
    }
  }

  /**
   * Even when the list was already empty, the repository is unsubscribed again.
   */
  public void unRegister(FirmwareCountCallback callback) {
    mCallbacks.remove(callback);
    if (mCallbacks.size() == 0) {
      mSensorRepository.unRegister(this);
    }
  }

  /**
   * Every repository update, whatever the data point, starts a full recount on two new threads.
   */
  @Override
  public void update(Subject subject, SensorData datapoint) {
    checkOutdatedFwCount();
  }

  /**
   * Receives the outdated count and the bundled firmware map per device type, on the main thread.
   */
  public interface FirmwareCountCallback {
    void onDoneCounting(int count, Map<DeviceType, FirmwareBinaryMap> firmwareDeviceTypeMap);
  }
}
