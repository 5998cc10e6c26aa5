/*
 * Carries a command id, its target sensor device and an optional parameter bundle, and can be
 * written to and rebuilt from a Parcel. Equality, hashing and toString use only the command and
 * the device, so inputs that differ only in their parameters compare equal.
 */
package com.dortario.airqualityapp.generalhome.ble.command.input;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.ble.command.BleCommand;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

public class CommandInput implements Parcelable {
    /**
     * Bundle key under which a SensorData parcelable is stored and read back by getSensorData.
     */
    public static final String SENSOR_DATA = "SENSOR_DATA";

    private final BleCommand.Command command;
    private final SensorDevice sensorDevice;
    private final Bundle parameter;

    public CommandInput(BleCommand.Command command,
                        SensorDevice device,
                        Bundle parameter){
        this.command = Preconditions.checkNotNull(command);
        this.sensorDevice = Preconditions.checkNotNull(device);
        // Command and device must be non-null; the parameter bundle may be null.
        this.parameter = parameter;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: command, device, then bundle.
     */
    protected CommandInput(Parcel in) {
        command = (BleCommand.Command) in.readSerializable();
        sensorDevice = in.readParcelable(SensorDevice.class.getClassLoader());
        // The bundle is read with SensorData's class loader so that a SensorData stored under
        // SENSOR_DATA can be unparcelled.
        parameter = in.readBundle(SensorData.class.getClassLoader());
    }

    public Bundle getParameter(){
        return parameter;
    }

    public SensorData getSensorData(){
        // Requires a non-null parameter bundle; returns null when the bundle holds nothing under
        // SENSOR_DATA.
        return parameter.getParcelable(SENSOR_DATA);
    }

    public SensorDevice getSensorDevice(){
        return sensorDevice;
    }

    public String getDeviceAddress(){
        return sensorDevice.getAddress();
    }

    public BleCommand.Command getCommandId(){
        return command;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }
        if(obj == null || getClass() != obj.getClass()){
            return false;
        }
        CommandInput other = (CommandInput) obj;
        if(!command.equals(other.command)){
            return false;
        }
        return sensorDevice.equals(other.sensorDevice);
    }

    @Override
    public int hashCode() {
        int result = command.hashCode();
        // Combines the same two fields that equals compares, so equal inputs get equal hashes.
        result = 31 * result + sensorDevice.hashCode();
        return result;
    }

    @Override
    public String toString(){
        return command.toString() + " " + sensorDevice.toString();
    }

    public static final Creator<CommandInput> CREATOR = new Creator<CommandInput>() {
        @Override
        public CommandInput createFromParcel(Parcel in) {
            return new CommandInput(in);
        }

        @Override
        public CommandInput[] newArray(int size) {
            return new CommandInput[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(command);
        dest.writeParcelable(sensorDevice, flags);
        dest.writeBundle(parameter);
    }
}
