/*
 * Queues a log download for each stored sensor whose logging period has elapsed since both its
 * last download and its last reset. call runs handleOperation, which asks the repository for the
 * sensor list and filters it through hasNewData from Operation. Each chosen sensor becomes a
 * DOWNLOAD_LOGS command carrying its SensorData, and the batch goes to the connection. call then
 * returns the auto-download operation message.
 */
package com.dortario.airqualityapp.generalhome.ble.service.operation;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.Operations;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.command.input.CommandInput;
import com.dortario.airqualityapp.generalhome.ble.connect.SensorConnection;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDeviceFactory;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

public class AutoDownloadOperation extends Operation implements Callable<String> {

  private SensorRepository mRepository;
  private SensorConnection mConnection;


  /**
   * Both collaborators are required; a null argument fails here with a NullPointerException from
   * checkNotNull rather than later in call.
   */
  public AutoDownloadOperation(SensorRepository repository, SensorConnection connection) {
    this.mRepository = Preconditions.checkNotNull(repository);
    this.mConnection = Preconditions.checkNotNull(connection);
  }

  @Override
  public String call() {
    handleOperation();
    // Reached only after handleOperation has stopped waiting for the repository's answer.
    return Operations.ACTION_AUTO_DOWNLOAD.getOperationMessage();
  }

  @Override
  protected void handleOperation() {
    // Commands are built only inside the callback, so nothing connects until the repository
    // delivers its sensor list. The repository may answer on another thread; this returns only
    // once the commands are queued, so a job that waits for the session waits for them too.
    final CountDownLatch queued = new CountDownLatch(1);
    mRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
      @Override
      public void onSensorsLoaded(List<SensorData> sensors) {
        List<CommandInput> commandInputs = new ArrayList<>();
        // Sensors without new data are skipped entirely, so an empty or fully up-to-date list
        // still reaches connect as an empty batch.
        for (SensorData sensor : sensors) {
          if (hasNewData(sensor)) {
            SensorDevice connectedDevice = SensorDeviceFactory.create(sensor.getAddress(),
                sensor.getName(), sensor.getDeviceType());
            Bundle extras = new Bundle();
            // The SensorData travels with the command under the key SENSOR_DATA, so the receiving
            // side can read the stored sensor record back out of the extras.
            extras.putParcelable("SENSOR_DATA", sensor);
            commandInputs.add(new CommandInput(BleCommand.Command.DOWNLOAD_LOGS, connectedDevice, extras));
          }
        }
        mConnection.connect(commandInputs);
        queued.countDown();
      }

      @Override
      public void onDataNotAvailable() {
        // When no data is available, connect is never called, but the latch is still released so
        // the waiting thread can return.
        queued.countDown();
      }
    });
    try {
      queued.await();
    } catch (InterruptedException e) {
      // On interruption the wait ends early and the interrupt flag is set again so the calling
      // thread can still see it; call then returns its message as usual.
      Thread.currentThread().interrupt();
    }
  }
}
