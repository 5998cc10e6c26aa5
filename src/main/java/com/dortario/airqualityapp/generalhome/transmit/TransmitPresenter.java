/*
 * Runs a two-step firmware update over BLE and reports it to the view: the first command is sent,
 * and on success the Bluetooth radio is power-cycled and the second command is sent to verify it.
 * Outcomes of both commands arrive through the session listener's onConnectionEnded, which retries
 * failed commands, swaps the state adapter and starts the next step. Connection state and progress
 * come from ActiveConnection through update(Observable, Object), and the repository delivers
 * SensorData whose firmware version is compared with the expected one. The hasEnded flag is shared
 * by the repository push and a delayed manual check, so a result counts only once; start()
 * attaches the listeners and stop() detaches them.
 */
package com.dortario.airqualityapp.generalhome.transmit;

import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.error.Status;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.ActiveConnection;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.transmit.adapter.FirmwareStateAdapter;
import com.dortario.airqualityapp.generalhome.transmit.adapter.FirmwareUpgradeStateAdapter;
import com.dortario.airqualityapp.generalhome.transmit.adapter.FirmwareVerificationStateAdapter;
import com.dortario.airqualityapp.generalhome.util.BluetoothBroadcastReceiver;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Presenter for the firmware upgrade process.
 */
class TransmitPresenter implements Observer, TransmitContract.Presenter,
        Subject.Watcher<SensorData> {

  private static final String TAG = "TransmitPresenter";

  /**
   * Index 0 is the upgrade command and also gives the device address used for every repository
   * lookup; index 1 is the verification command, read only after the upgrade succeeds.
   */
  private final ArrayList<CommandInput> mCommands;
  private final TransmitContract.View mView;
  private final ActiveConnection mConnectionUpdater;
  private final SensorRepository mRepository;
  private final ServiceInvoker mServiceInvoker;
  private final BluetoothBroadcastReceiver mBluetoothReceiver;
  private final ConnectionSession mSession;
  /**
   * Expected version; verifyUpgrade compares the device's reported version with it by exact string
   * equality.
   */
  private final String mFirmwareVersion;

  /**
   * Created lazily and reused, so every register and unRegister call for the radio callbacks uses
   * the same key.
   */
  private UUID mBluetoothReceiverId;
  /**
   * True from the start of the verification power cycle until 10 seconds after the radio is back
   * on; stop() checks it so the callback stays registered and can still send the verification
   * command.
   */
  private boolean mAwaitingRadioCycle;

  /**
   * Keeps start() from launching a second upgrade when the presenter is started again while a run
   * is in progress.
   */
  private boolean hasStarted;
  /**
   * Highest progress shown so far, so the bar never moves backwards.
   */
  private float mProgress;
  /**
   * Once any state has been determinate, later indeterminate states don't switch the bar back.
   */
  private boolean mDeterminate;

  /**
   * Maps connection states and raw progress into view messages and percentages; replaced by the
   * verification adapter after the upgrade succeeds, and by a fresh upgrade adapter in
   * resetBluetooth.
   */
  private FirmwareStateAdapter mFwUpgradeStateAdapter = new FirmwareUpgradeStateAdapter();

  /**
   * Consecutive failures of the current command; reset to 0 on success, on giving up and when a
   * run starts.
   */
  private int retryCount;
  private final int MAX_RETRIES = 3;

  /**
   * Set once a firmware version for the device has been checked, or when a repository push for it
   * arrives.
   */
  private AtomicBoolean hasEnded = new AtomicBoolean(false);

  TransmitPresenter(
      ArrayList<CommandInput> commands, String firmwareVersion,
      BluetoothBroadcastReceiver bluetoothReceiver,
      ServiceInvoker serviceInvoker, ConnectionSession connectionSession,
      ActiveConnection activeConnection,
      SensorRepository sensorRepository,
      TransmitContract.View view) {
    mCommands = Preconditions.checkNotNull(commands);
    mFirmwareVersion = Preconditions.checkNotNull(firmwareVersion);
    mBluetoothReceiver = Preconditions.checkNotNull(bluetoothReceiver);
    mServiceInvoker = Preconditions.checkNotNull(serviceInvoker);
    mSession = Preconditions.checkNotNull(connectionSession);
    mConnectionUpdater = Preconditions.checkNotNull(activeConnection);
    mRepository = sensorRepository;
    mView = Preconditions.checkNotNull(view);
    // Done last, so the view receives a fully built presenter.
    mView.setPresenter(this);
  }

  /**
   * Records upgradeable = "0" for the target device in the repository; used only when the upgrade
   * service is not found on the device.
   */
  private void markSensorAsInvalidUpgrade() {
    Map<String,String> changes = new HashMap<>();
    changes.put("upgradeable","0");

    mRepository.updateSensor(
        mCommands.get(0).getDeviceAddress(),changes);
  }

  /**
   * Power-cycles the radio before verifying: 3 s after this call it is disabled, 3 s after the off
   * broadcast it is enabled, and 10 s after the on broadcast the callback unregisters and sends
   * the second command, so at least 16 s pass plus broadcast latency.
   */
  private void startFirmwareVerification() {

    if(mBluetoothReceiverId == null)
    {
      mBluetoothReceiverId = UUID.randomUUID();
    }

    // Set before the delayed work is posted so that a stop() during the cycle leaves the callback
    // registered.
    mAwaitingRadioCycle = true;
    mBluetoothReceiver.register(mBluetoothReceiverId, new BluetoothBroadcastReceiver.Callback() {

          private Handler mHandler = new Handler(Looper.getMainLooper());

          @Override
          public void onTurnedOn() {
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                mAwaitingRadioCycle = false;
                // Stop listening for bluetooth state changes.
                mBluetoothReceiver.unRegister(mBluetoothReceiverId);

                // Run the verification command now that bluetooth is back on.
                try {
                  // A send failure here is shown as a failed upgrade at once; retries happen only
                  // in onConnectionEnded.
                  mServiceInvoker
                      .startFirmwareUpgrade(mCommands.get(1));
                } catch (BleConnectionException e) {
                  e.printStackTrace();
                  mView.showFailedUpgrade();
                }

              }
            },10*1000);
          }

          @Override
          public void onTurnedOff() {
            mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                // Enable bluetooth again after disabling it.
                mBluetoothReceiver.enableBluetooth();
              }
            },3*1000);
          }
        }
    );

    // Disable bluetooth after a short delay.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        mBluetoothReceiver.disableBluetooth();
      }
    },3000);

    mView.bluetoothResetting();

    // The verification result is expected as SensorData pushed to update(Subject, SensorData).
    mRepository.register(this);
  }

  private void startFirmwareUpgrade(CommandInput commandInput) {
    try {
      mServiceInvoker.startFirmwareUpgrade(commandInput);
    } catch (BleConnectionException exception) {
      exception.printStackTrace();
      mView.showFailedUpgrade();
    }
  }

  /**
   * Equality is enough because both failure branches reset the count to 0 when it reaches 3; with
   * increment-then-check, a command gets three attempts in all: failures 1 and 2 retry, failure 3
   * gives up.
   */
  private boolean hasReachedMaxRetry() {
    return retryCount == MAX_RETRIES;
  }

  /**
   * Listeners are attached on every start, but the upgrade is launched only on the first.
   */
  @Override
  public void start() {
    mRepository.register(this);
    mConnectionUpdater.addObserver(this);
    mSession.addSessionStateListener(mSessionStateListener);

    if (!hasStarted) {
      invokeUpgrade();
    }
  }

  /**
   * Resets the per-run state and sends the first command; the adapter is not replaced here.
   */
  private void invokeUpgrade() {

    hasStarted = true;
    retryCount = 0;
    hasEnded.set(false);
    mProgress = 0;
    mDeterminate = false;

    mView.setProgressAsIndeterminate();
    startFirmwareUpgrade(mCommands.get(0));
  }

  @Override
  public void stop() {
    mRepository.unRegister(this);
    mConnectionUpdater.deleteObserver(this);
    // The power cycle runs on; its callback unregisters itself once bluetooth is back on.
    if (!mAwaitingRadioCycle) {
      mBluetoothReceiver.unRegister(mBluetoothReceiverId);
    }
    mSession.removeSessionListener(mSessionStateListener);
  }

  /**
   * Handles only ActiveConnection events, and only while the view is active.
   */
  @Override
  public void update(Observable o, Object data) {

    if (!mView.isActive()) {
      return;
    }

    if (!(o instanceof ActiveConnection)) {
      return;
    }

    // Connection state changes are ignored once the result is known, so the final message is not
    // overwritten.
    if (data instanceof SensorDevice && !hasEnded.get()) { // Connection state changed

      SensorDevice sensorDevice = (SensorDevice) data;
      mFwUpgradeStateAdapter.setConnectionState(sensorDevice.getConnectionState());

      mView.updateDescription(mFwUpgradeStateAdapter.getMessageResourceId());

      // For example, states arriving as indeterminate, determinate, indeterminate leave the bar
      // determinate from the second state onward.
      if (mFwUpgradeStateAdapter.isDeterminate()) {
        mDeterminate = true;
        mView.setProgressAsDeterminate();
      } else if (!mDeterminate) {
        mView.setProgressAsIndeterminate();
      }

    } else if (data instanceof Float) {

      // The adapter turns the raw value into a percentage; a drop from 40 to 35 is not shown, and
      // reaching 100 is passed to the view as completion.
      float progress = mFwUpgradeStateAdapter.progress((Float) data);

      if (progress > mProgress) {
        mProgress = progress;
        mView.setProgress(progress, progress == 100);
      }
    }
  }

  /**
   * Any data pushed for the target device ends the run and checks its version; data for other
   * addresses is ignored.
   */
  @Override
  public void update(Subject subject, SensorData sensorData) {
    if(!(sensorData.getAddress().equals(mCommands.get(0).getDeviceAddress())))
    {
      return;
    }
    hasEnded.set(true);
    verifyUpgrade(sensorData.getFirmwareVersion());
  }

  private void verifyUpgrade(String incomingVersion) {
    if(mFirmwareVersion.equals(incomingVersion))
    {
      mView.showSuccessUpgrade();
    }
    else
    {
      mView.showFailedUpgrade();
    }
  }

  /**
   * Power-cycles the radio and restarts the whole update from the first command; the radio is
   * disabled at once here, with no delay.
   */
  @Override
  public void resetBluetooth() {

    if(mBluetoothReceiverId == null)
    {
      mBluetoothReceiverId = UUID.randomUUID();
    }

    mView.bluetoothResetting();
    mRepository.register(this);

    mBluetoothReceiver.register(mBluetoothReceiverId, new BluetoothBroadcastReceiver.Callback() {

      // Only an on broadcast seen after an off broadcast restarts the upgrade, so a stray on event
      // does not start a run.
      private boolean reset = false;

      @Override
      public void onTurnedOn() {
        if(reset) {
          TransmitPresenter.this.retryCount = 0;
          // Replaces a verification adapter that a previous run may have left in place.
          TransmitPresenter.this.mFwUpgradeStateAdapter = new FirmwareUpgradeStateAdapter();
          invokeUpgrade();
        }
      }

      @Override
      public void onTurnedOff() {
        reset = true;
        mBluetoothReceiver.enableBluetooth();
      }
    });

    mBluetoothReceiver.disableBluetooth();
  }

  /**
   * Only onConnectionEnded acts; it dispatches on which of the two commands finished.
   */
  private ConnectionSession.OnSessionStateChangeListener mSessionStateListener =
      new ConnectionSession.OnSessionStateChangeListener() {
        @Override
        public void onSessionStateChanged(ConnectionSession session) {

        }

        @Override
        public void onConnectionStarted(BleCommand.Command command, SensorDevice sensor) {

        }

        @Override
        public void onProgress(SensorDevice sensor, float progress) {

        }

        @Override
        public void onConnectionEnded(BleCommand.Command command, SensorDevice sensor,
                                      Status errorStatus) {

          switch (command)
          {

            case FIRMWARE_VERIFY:
            {
              Logger.d(TAG,"Firmware Verify");
              // Verification success does not show a result by itself; the result comes from the
              // version comparison, by push or by the delayed check below.
              if(errorStatus == Status.SUCCESS)
              {
                Logger.d(TAG,"Firmware Verify Success");
                retryCount = 0;

                Logger.d(TAG,"Verified");

                // Check the repository after a short delay if no update has arrived yet.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public void run() {

                    Logger.d(TAG,"update called? "+hasEnded.get());

                    // The push already verified the version, so the result is not shown twice.
                    if(hasEnded.get()) {
                      return;
                    }

                    Logger.d(TAG,"Manually checking from repo");
                    mRepository.getSensor(
                        mCommands.get(0).getDeviceAddress(),
                        new SensorDataSource.GetSensorCallback() {
                          @Override
                          public void onSensorLoaded(SensorData data) {

                            Logger.d(TAG,"Got sensor data "+data.getAddress());

                            verifyUpgrade(data.getFirmwareVersion());

                            // Stop checking because we already have the data.
                            hasEnded.set(true);
                          }

                          @Override
                          public void onDataNotAvailable() {
                            // If no stored data exists for the device, the run is reported as
                            // failed.
                            mView.showFailedUpgrade();
                          }
                        }
                    );
                  }
                },3000);

              }
              else
              {
                Logger.d(TAG,"Firmware Verify Failed");
                retryCount++;

                if(!hasReachedMaxRetry()) {
                  Logger.d(TAG,"Firmware Verify Retrying");
                  // The verification retry resends the second command directly, without another
                  // radio power cycle.
                  startFirmwareUpgrade(mCommands.get(1));
                }
                else {
                  Logger.d(TAG,"Firmware Verify No retry. Completely failed");
                  retryCount = 0;
                  mView.showFailedUpgrade();
                }
              }
              break;
            }

            case FIRMWARE_UPGRADE:
            {
              if(errorStatus == Status.SUCCESS)
              {
                Logger.d(TAG,"Firmware Upgrade Success");
                retryCount = 0;
                // Swapped before the power cycle, so state and progress during verification use
                // the verification mapping.
                mFwUpgradeStateAdapter = new FirmwareVerificationStateAdapter();
                startFirmwareVerification();
              }
              else
              {
                // A missing upgrade service is final: it is not retried and does not change the
                // retry count.
                if(errorStatus == Status.SERVICE_NOT_FOUND)
                {
                  // Mark the sensor device as not being upgradeable.
                  markSensorAsInvalidUpgrade();
                  mView.showInvalidUpgrade();
                }
                else
                {
                  Logger.d(TAG,"Firmware Upgrade failed");
                  retryCount++;

                  if(!hasReachedMaxRetry()) {
                    Logger.d(TAG,"Firmware Upgrade Retrying");
                    // Resends the first command; the state adapter and progress are kept from the
                    // previous attempt.
                    startFirmwareUpgrade(mCommands.get(0));
                  }
                  else {
                    Logger.d(TAG,"Firmware Upgrade No retry. Completely failed");
                    retryCount = 0;
                    mView.showFailedUpgrade();
                  }
                }
              }
              break;
            }
          }
        }
      };
}
