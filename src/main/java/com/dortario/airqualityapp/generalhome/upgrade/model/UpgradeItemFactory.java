/*
 * Gives code outside the model package a public way to build UpgradeItem objects. Its private
 * constructor means it is used only through its static method.
 */
package com.dortario.airqualityapp.generalhome.upgrade.model;

import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.model.AbstractSensorDeviceFactory;

public class UpgradeItemFactory extends AbstractSensorDeviceFactory {

    private UpgradeItemFactory() {

    }

    public static UpgradeItem createUpgradeItem(SensorData device, boolean upToDate) {
        return UpgradeItem.create(device, upToDate);
    }
}
