/*
 * Shared helpers for sensor device factories: one turns a numeric type id into a DeviceType, and
 * the other builds the climate readings that type reports from a SensorData sample. Readings go
 * into a SparseArrayCompat keyed by the ClimateData type constants, so callers look up each
 * reading by its constant.
 */
package com.dortario.airqualityapp.generalhome.model;

import androidx.collection.SparseArrayCompat;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceTypeFactory;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateData;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.exceptions.UnknownDeviceTypeRuntimeException;

public abstract class AbstractSensorDeviceFactory {

    /**
     * Delegates to DeviceTypeFactory and passes on any UnknownDeviceTypeRuntimeException it
     * throws.
     */
    protected static DeviceType createDeviceType(int deviceTypeId)
            throws UnknownDeviceTypeRuntimeException {

        return DeviceTypeFactory.createDeviceType(deviceTypeId);
    }

    /**
     * Each case sizes the array to the number of readings it adds and copies only the fields that
     * device type measures. An AIR_COMFORT_TI sample, for example, yields two entries, humidity
     * and temperature, and any CO2 value in that sample is ignored.
     */
    protected static SparseArrayCompat<ClimateData> getClimateData(DeviceType deviceType, SensorData sensorData) {
        SparseArrayCompat<ClimateData> climateDataSparseArrayCompat;
        // A null deviceType fails here with a NullPointerException, as any switch on a null enum
        // does.
        switch (deviceType) {

            case AIR_COMFORT_TI:
                climateDataSparseArrayCompat = new SparseArrayCompat<>(2);
                climateDataSparseArrayCompat.put(ClimateData.TYPE_HUMIDITY, new Humidity(sensorData.getHumidity()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_TEMPERATURE, new Temperature(sensorData.getTemperature()));
                break;
            case AIR_QUALITY:
                climateDataSparseArrayCompat = new SparseArrayCompat<>(4);
                climateDataSparseArrayCompat.put(ClimateData.TYPE_HUMIDITY, new Humidity(sensorData.getHumidity()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_TEMPERATURE, new Temperature(sensorData.getTemperature()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_CO2, new CO2(sensorData.getCo2()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_VOC, new VOC(sensorData.getVoc()));
                break;
            case SOIL_QUALITY:
                climateDataSparseArrayCompat = new SparseArrayCompat<>(4);
                climateDataSparseArrayCompat.put(ClimateData.TYPE_MOISTURE, new Moisture(sensorData.getMoisture()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_NUTRIENT, new Nutrient(sensorData.getNutrient()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_LUX, new LUX(sensorData.getLux()));
                climateDataSparseArrayCompat.put(ClimateData.TYPE_UV, new UV(sensorData.getUv()));
                break;
            // Any other DeviceType constant is rejected with its id instead of returning an empty
            // array.
            default:
                throw new UnknownDeviceTypeRuntimeException(deviceType.getDeviceTypeId());
        }
        return climateDataSparseArrayCompat;
    }
}
