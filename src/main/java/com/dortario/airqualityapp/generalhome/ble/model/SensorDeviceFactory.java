/*
 * Static helpers that build SensorDevice objects, one from explicit values and a list from
 * SensorData records, rejecting a null address, name or list with NullPointerException.
 */
package com.dortario.airqualityapp.generalhome.ble.model;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.UnknownDeviceTypeRuntimeException;
import com.dortario.airqualityapp.generalhome.model.AbstractSensorDeviceFactory;

import java.util.ArrayList;
import java.util.List;

public class SensorDeviceFactory extends AbstractSensorDeviceFactory {

    public static SensorDevice create(String address, String name, DeviceType type)
            throws UnknownDeviceTypeRuntimeException {

        // Unlike SensorDevice.create, a name is required here; a null type is caught by the
        // SensorDevice constructor instead.
        return SensorDevice.create(Preconditions.checkNotNull(address),
                Preconditions.checkNotNull(name), type);
    }

    public static List<SensorDevice> create(List<SensorData> list)
            throws UnknownDeviceTypeRuntimeException {

        Preconditions.checkNotNull(list);

        List<SensorDevice> deviceList = new ArrayList<>();
        // Output keeps the input order; a single record with a null address or name aborts the
        // whole conversion and returns nothing.
        for (SensorData data : list) {
            deviceList.add(SensorDeviceFactory
                    .create(data.getAddress(), data.getName(), data.getDeviceType()));
        }
        return deviceList;
    }
}
