/*
 * Tracks Bluetooth on/off changes for several clients, each identified by a UUID. The first
 * successful register call registers this receiver for ACTION_STATE_CHANGED on the stored context.
 * Removing the last client unregisters it, and isRegisteredInReceiver prevents a second system
 * registration. onReceive forwards STATE_OFF and STATE_ON to every client's Callback, and helper
 * methods read or change the default adapter's state, skipping it on emulators.
 */
package com.dortario.airqualityapp.generalhome.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.exceptions.ApplicationRuntimeException;

import java.util.HashMap;
import java.util.UUID;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private Context mContext;
    /**
     * Callbacks are keyed by the UUID's string form; a UUID that is already present keeps its
     * first callback.
     */
    private HashMap<String, Callback> mCallbacks = new HashMap<String, Callback>();
    /**
     * Set after registerReceiver and cleared only when unregistering completes.
     */
    private boolean isRegisteredInReceiver;

    public BluetoothBroadcastReceiver(Context context) {
        this.mContext = Preconditions.checkNotNull(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Returns early when no client is registered.
        if (mCallbacks == null || mCallbacks.size() == 0) {
            return;
        }

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            // Intermediate states, and the ERROR value used when the extra is missing, reach no
            // callback.
            switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                case BluetoothAdapter.STATE_OFF:
                    for (Callback callback : mCallbacks.values()) {
                        callback.onTurnedOff();
                    }
                    break;
                case BluetoothAdapter.STATE_ON:
                    for (Callback callback : mCallbacks.values()) {
                        callback.onTurnedOn();
                    }
                default:
                    break;
            }
        }
    }

    public void register(UUID registerer, Callback callback) {
        // A null registerer is ignored, and the system registration happens only on the first
        // successful add.
        if (registerer == null) return;

        if (mCallbacks.containsKey(registerer.toString())) return;
        mCallbacks.put(registerer.toString(), callback);

        if (!isRegisteredInReceiver)
            register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(this, filter);
        isRegisteredInReceiver = true;
    }

    public void unRegister(UUID registerer) {
        // Null or unknown UUIDs are ignored. The receiver is unregistered only when this call
        // removes the last callback, so other clients keep getting events.
        if (registerer == null) return;

        if (!mCallbacks.containsKey(registerer.toString())) return;
        mCallbacks.remove(registerer.toString());

        if (mCallbacks.size() == 0) {
            unRegister();
        }
    }

    private void unRegister() {
        try {
            mContext.unregisterReceiver(this);
            isRegisteredInReceiver = false;
        } catch (ApplicationRuntimeException e) {
            e.printStackTrace();
        }
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // On an emulator this returns false without touching the adapter, because && stops before
        // isEnabled is called.
        return !DeviceUtils.isEmulator() && mBluetoothAdapter.isEnabled();
    }

    public void disableBluetooth() {
        BluetoothAdapter mBluetoothAdapter;
        // Skipped on emulators; otherwise asks the default adapter to turn Bluetooth off.
        if (!DeviceUtils.isEmulator()) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.disable();
        }
    }

    public void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter;
        // Skipped on emulators; otherwise asks the default adapter to turn Bluetooth on.
        if (!DeviceUtils.isEmulator()) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            mBluetoothAdapter.enable();
        }
    }


    public interface Callback {
        void onTurnedOff();

        void onTurnedOn();
    }
}
