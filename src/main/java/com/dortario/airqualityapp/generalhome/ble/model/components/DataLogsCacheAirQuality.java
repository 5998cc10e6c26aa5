/*
 * Strips the two sequence bytes from each packet and stores the rest as one pageCacheLog entry.
 * Each entry is then decoded into climate readings and a timestamp recorded on a
 * DownloadLogsCommandResult. The last-downloaded time advances when an entry's timestamp is newer
 * than any seen so far and earlier than the construction time.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.ble.command.result.DownloadLogsCommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;

import java.util.Arrays;

public final class DataLogsCacheAirQuality extends DataLogsCache {

    public DataLogsCacheAirQuality(long latestTimestamp) {
        super(latestTimestamp);
    }

    /*
        Separates the sequence number from the raw data.
     */
    @Override
    public int add(byte[] value) {
        int sequenceNumber = super.add(value);
        // split sn and datalogs
        byte[] sensorTimestampValues = Arrays.copyOfRange(value, 2, value.length);
        pageCacheLog.add(sensorTimestampValues);
        return sequenceNumber;
    }

    @Override
    public boolean isFinalPacket(byte[] value) {
        // A packet is final when every byte after the sequence number is zero; the sequence bytes
        // themselves are ignored.
        for (int i = 2; i < value.length; i++) {
            if (value[i] != 0)
                return false;
        }
        return true;
    }

    @Override
    public void byteDecoder(CommandResult commandResult, byte[] output) {
        // Bytes 0-1, 2-3, 4-5 and 6-7 are read as temperature, humidity, CO2 and VOC.
        Temperature temperature = computeTemperature(Arrays.copyOfRange(output, 0, 2));
        Humidity humidity = computeHumidity(Arrays.copyOfRange(output, 2, 4));
        CO2 co2 = computeCo2(Arrays.copyOfRange(output, 4, 6));
        VOC voc = computeVoc(Arrays.copyOfRange(output, 6, 8));
        // Moisture, nutrient, lux and uv reread the same four byte pairs, so each pair yields two
        // readings.
        Moisture moisture = computeMoisture(Arrays.copyOfRange(output, 4, 6));
        Nutrient nutrient = computeNutrient(Arrays.copyOfRange(output, 6, 8));
        LUX lux = computeLux(Arrays.copyOfRange(output, 0, 2));
        UV uv = computeUv(Arrays.copyOfRange(output, 2, 4));
        // Bytes 8-11 hold the little-endian timestamp; an entry of 8 to 11 bytes reads the missing
        // bytes as 0 through copyOfRange padding.
        TktTimestamp timestamp = computeTimestamp(Arrays.copyOfRange(output, 8, 12));

        // Throws ClassCastException when a different CommandResult type is passed in.
        DownloadLogsCommandResult downloadLogsCommandResult = (DownloadLogsCommandResult) commandResult;

        downloadLogsCommandResult.cacheDecodedDataLogs(timestamp, humidity, temperature, co2, voc, moisture, nutrient, lux, uv);

        // track the latest timestamp that is not in the future
        if (timestamp.getUnixTimestamp() > latestTimestamp && now > timestamp.getUnixTimestamp()) {
            latestTimestamp = timestamp.getUnixTimestamp();
            downloadLogsCommandResult.setLastDownloaded(latestTimestamp);
        }
    }

}
