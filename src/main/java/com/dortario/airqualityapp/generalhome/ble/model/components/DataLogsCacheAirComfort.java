/*
 * Splits each packet after its two sequence bytes into an 8-byte sensor entry (bytes 2 to 9) and a
 * timestamp entry (byte 10 onward), and stores both in pageCacheLog. Every entry is then decoded
 * with one fixed byte map into readings and a timestamp on a DownloadLogsCommandResult.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.DownloadLogsCommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;

import java.util.Arrays;

public final class DataLogsCacheAirComfort extends DataLogsCache {

    public DataLogsCacheAirComfort(long latestTimestamp) {
        super(latestTimestamp);
    }

    /*
        Separates the sequence number from the raw data.
     */
    @Override
    public int add(byte[] value) {
        int sequenceNumber = super.add(value);
        // split sn and datalogs
        byte[] sensorValue = Arrays.copyOfRange(value, 2, 10);
        pageCacheLog.add(sensorValue);

        byte[] timestampValue = Arrays.copyOfRange(value, 10, value.length);
        pageCacheLog.add(timestampValue);
        return sequenceNumber;
    }

    @Override
    public boolean isFinalPacket(byte[] value) {
        // Only bytes from index 10 on are checked, so a packet with non-zero sensor bytes still
        // counts as final when its tail is all zero.
        for (int i = 10; i < value.length; i++) {
            if (value[i] != 0)
                return false;
        }
        return true;
    }

    @Override
    public void byteDecoder(CommandResult commandResult, byte[] output) {
        // Bytes 0-1, 2-3, 4-5 and 6-7 feed temperature, humidity, moisture and nutrient; lux and
        // uv reread bytes 0-1 and 2-3, and bytes 4-7 form the timestamp.
        Temperature temperature = computeTemperature(Arrays.copyOfRange(output, 0, 2));
        Humidity humidity = computeHumidity(Arrays.copyOfRange(output, 2, 4));
        Moisture moisture = computeMoisture(Arrays.copyOfRange(output, 4, 6));
        Nutrient nutrient = computeNutrient(Arrays.copyOfRange(output, 6, 8));
        LUX lux = computeLux(Arrays.copyOfRange(output, 0, 2));
        UV uv = computeUv(Arrays.copyOfRange(output, 2, 4));
        // copyOfRange pads with zeros, so a timestamp entry of 4 to 7 bytes reads its missing
        // bytes as 0; one shorter than 4 bytes throws ArrayIndexOutOfBoundsException.
        TktTimestamp timestamp = computeTimestamp(Arrays.copyOfRange(output, 4, 8));

        // Throws ClassCastException for any other CommandResult type.
        DownloadLogsCommandResult downloadLogsCommandResult = (DownloadLogsCommandResult) commandResult;

        downloadLogsCommandResult.cacheDecodedDataLogs(timestamp, humidity, temperature, moisture, nutrient, lux, uv);

        // track the latest timestamp that is not in the future
        if (timestamp.getUnixTimestamp() > latestTimestamp && now > timestamp.getUnixTimestamp()) {
            latestTimestamp = timestamp.getUnixTimestamp();
            downloadLogsCommandResult.setLastDownloaded(latestTimestamp);
        }
    }
}
