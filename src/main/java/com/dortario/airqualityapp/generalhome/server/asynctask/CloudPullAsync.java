/*
 * Decides, off the main thread, whether any sensor is due for a fresh Bluetooth read, and reacts
 * through the home view. doInBackground either asks for the operations page at once when the
 * session is busy, or loads sensors from the repository and checks each one. Opening the page
 * always goes through publishProgress, so onProgressUpdate performs it. The up-to-date notice and
 * the Bluetooth error message are sent straight from the repository callback. When a sensor is
 * due, an immediate read is forced through the service invoker.
 */
package com.dortario.airqualityapp.generalhome.server.asynctask;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.connect.ConnectionSession;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktPeriod;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.service.ServiceInvoker;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.exceptions.BleConnectionException;
import com.dortario.airqualityapp.generalhome.home.HomeContract;

import java.util.List;

public class CloudPullAsync extends AsyncTask<Void,Void,Void> {
    private HomeContract.View mView;
    private ConnectionSession mSession;
    private SensorRepository mRepository;
    private ServiceInvoker mInvoker;
    private BluetoothAdapter mBtAdapter;

    /**
     * Every collaborator is required; a null argument makes checkNotNull throw
     * NullPointerException before the task can be run.
     */
    public CloudPullAsync(HomeContract.View view,BluetoothAdapter btAdapter,
                          ConnectionSession session,
                          SensorRepository repository,
                          ServiceInvoker invoker){
        mView = Preconditions.checkNotNull(view);
        mSession = Preconditions.checkNotNull(session);
        mRepository = Preconditions.checkNotNull(repository);
        mInvoker = Preconditions.checkNotNull(invoker);
        mBtAdapter = Preconditions.checkNotNull(btAdapter);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // A busy session skips the repository lookup entirely and only asks for the operations
        // page.
        if(mSession.isBusy()){
            Logger.d("CloudSync","CloudPullTask - session is busy ops page");
            publishProgress();
        }else{
            mRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
                @Override
                public void onSensorsLoaded(List<SensorData> sensorData) {
                    if(hasNewData(sensorData)){

                        try{
                            Logger.d("CloudSync","CloudPullTask - has new data");
                            // The page opens only when Bluetooth is on, yet the forced read below
                            // is attempted either way; a BleConnectionException from it becomes a
                            // message shown with the resource id it carries.
                            if(mBtAdapter.isEnabled()){
                                Logger.d("CloudSync","CloudPullTask - bluetooth is ENABLED show OPS PAGE");
                                publishProgress();
                            }

                            Logger.d("CloudSync","CloudPullTask - force start immediate read update");
                            mInvoker.forceStartImmediateReadUpdate();
                        } catch (BleConnectionException e) {
                            Logger.d("CloudSync","CloudPullTask - showBluetoothDisabledMessage");
                            mView.showBluetoothDisabledMessage(e.getErrorResourceId());
                        }

                    }else{
                        Logger.d("CloudSync","CloudPullTask - has no new data");
                        mView.upToDate();
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    Logger.d("CloudSync","CloudPullTask - onDataNotAvailable");
                }
            });
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        Logger.d("CloudSync","CloudPullTask - onProgressUpdate - open OPS page");
        mView.openOpsPage();
        // onProgressUpdate runs on the UI thread, so this 200 ms pause holds that thread right
        // after the page request.
        SystemClock.sleep(200);
    }

    /**
     * Returns true as soon as one sensor is due; an empty list yields false, which leads to
     * upToDate.
     */
    private boolean hasNewData(List<SensorData> sensorDataList){
        for(SensorData data:sensorDataList){
            if(hasNewData(data) == true) return true;
        }
        return false;
    }

    /**
     * A sensor is due when both the last download and the last reset are at least one period plus
     * 60 seconds old. For example, a 600 s period gives a 660 s threshold, so a download 700 s ago
     * with a reset 500 s ago gives false.
     */
    private boolean hasNewData(SensorData sensorData){
        TktPeriod sensorDataPeriod = new TktPeriod(sensorData.getPeriod());
        long current_time = TktTimestamp.getCurrentUnixTimestamp();
        long last_down_time = sensorData.getLastDownloaded();
        long last_reset_time = sensorData.getResetTimestamp();
        long thres_secs = sensorDataPeriod.asSeconds()+60;
        return ((current_time - last_down_time) >= thres_secs && ((current_time - last_reset_time) >= thres_secs));
    }
}
