/*
 * Buffers downloaded log packets, records each packet's sequence number, and later decodes the
 * buffered payloads into readings on a command result while reporting progress. Subclasses decide
 * in add how a packet is split into pageCacheLog entries, and in byteDecoder how each entry is
 * read. decode drains the entries in arrival order through decodeBytes, which counts them and
 * calls notifyPercentage against expectedNumberOfPackets. checkForMissingPackets must run before
 * decode, because decode empties the sequence number list it reads.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.result.CommandResult;
import com.dortario.airqualityapp.generalhome.data.climate.CO2;
import com.dortario.airqualityapp.generalhome.data.climate.Humidity;
import com.dortario.airqualityapp.generalhome.data.climate.LUX;
import com.dortario.airqualityapp.generalhome.data.climate.Moisture;
import com.dortario.airqualityapp.generalhome.data.climate.Nutrient;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.UV;
import com.dortario.airqualityapp.generalhome.data.climate.VOC;
import com.dortario.airqualityapp.generalhome.util.ByteArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;

abstract public class DataLogsCache extends ProgressObservable {
    private final static String TAG = "DataLogsCache";

    private int numberOfDecodedPackets = 0;
    /**
     * Stays 0 until setExpectedNumberOfPackets runs; with 0, the first decoded entry gives 1 * 100
     * / 0, which is Infinity and is clamped to 100.
     */
    private int expectedNumberOfPackets;

    private ArrayList<Integer> sequenceNumbers = new ArrayList<>();
    /**
     * The subclasses' add overrides fill this with payload slices that no longer hold the sequence
     * bytes; one packet can yield more than one entry.
     */
    ArrayList<byte[]> pageCacheLog = new ArrayList<>();
    long latestTimestamp = 0;
    /**
     * Unix seconds captured once at construction; subclasses never advance latestTimestamp to this
     * time or later.
     */
    long now = 0;


    DataLogsCache(long latestTimestamp) {
        this.latestTimestamp = latestTimestamp;
        this.now = TktTimestamp.getCurrentUnixTimestamp();
    }

    abstract public void byteDecoder(CommandResult commandResult, byte[] output);

    abstract public boolean isFinalPacket(byte[] value);

    /*
        Records the sequence number of the packet and returns it.
     */
    public int add(byte[] value) {
        int sequenceNumber = computeSequenceNumber(value);
        sequenceNumbers.add(sequenceNumber);
        return sequenceNumber;
    }

    // the first two bytes hold the sequence number
    private int computeSequenceNumber(byte[] value) {
        // Byte 0 is the high part and byte 1 the low part; masking with 0xff keeps each in 0..255,
        // so 0xFF reads as 255 rather than -1.
        int lower = value[1] & 0xff;
        int higher = value[0] & 0xff;
        return ByteArray.toUnsignedInt(lower, higher);
    }

    public CommandResult decode(CommandResult commandResult) {
        while (pageCacheLog.size() != 0) {
            // Always removing index 0 decodes entries in the order add stored them.
            decodeBytes(commandResult, pageCacheLog.remove(0));
        }
        sequenceNumbers.clear();
        return commandResult;
    }

    /*
        Removes trailing all-zero packets from the page cache.
     */
    public void clearLastEmptyPackets() {
        if (pageCacheLog.size() == 0)
            return;
        // Entries are checked from the end only; the loop stops at the first entry with a non-zero
        // byte or once the list is empty, and a zero-length entry counts as empty.
        do {
            byte[] data = pageCacheLog.get(pageCacheLog.size() - 1);
            if (isPacketEmpty(data)) {
                Logger.d(TAG, "Packet empty. Removing it");
                pageCacheLog.remove(pageCacheLog.size() - 1);
            } else {
                break;
            }
            if (pageCacheLog.size() == 0) {
                break;
            }
        } while (true);
    }

    public void setExpectedNumberOfPackets(byte[] lastPacket) {
        // The total is the last packet's sequence number; when a subclass stores two entries per
        // packet, the decoded count can pass it and progress is held at 100.
        this.expectedNumberOfPackets = computeSequenceNumber(lastPacket);
    }


    private boolean isPacketEmpty(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            if(data[i] != 0)
                return false;
        }
        return true;
    }

    private void decodeBytes(CommandResult commandResult, byte[] output) {
        byteDecoder(commandResult, output);
        numberOfDecodedPackets += 1;
        notifyPercentage(numberOfDecodedPackets, expectedNumberOfPackets);
    }


    Humidity computeHumidity(byte[] bytes) {
        return new Humidity(bytes);
    }

    Temperature computeTemperature(byte[] bytes) {
        return new Temperature(bytes);
    }

    VOC computeVoc(byte[] bytes) {
        return new VOC(bytes);
    }

    CO2 computeCo2(byte[] bytes) {
        return new CO2(bytes);
    }

    Moisture computeMoisture(byte[] bytes) {
        return new Moisture(bytes);
    }

    Nutrient computeNutrient(byte[] bytes) {
        return new Nutrient(bytes);
    }

    LUX computeLux(byte[] bytes) {
        return new LUX(bytes);
    }

    UV computeUv(byte[] bytes) {
        return new UV(bytes);
    }

    TktTimestamp computeTimestamp(byte[] bytes) {
        // Reads the first four bytes as a little-endian signed int, e.g. 01 00 00 00 gives 1;
        // fewer than four bytes throws BufferUnderflowException, and TktTimestamp clamps a
        // negative result to 0.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int rawTimestamp = byteBuffer.getInt();
        return new TktTimestamp(rawTimestamp);
    }

    /*
        check for missing packets
     */
    public ArrayList<Integer> checkForMissingPackets() {
        // Throws NoSuchElementException when no sequence numbers are recorded, including right
        // after decode.
        int max = Collections.max(sequenceNumbers);
        ArrayList<Integer> temp = new ArrayList<>();
        // Sequence numbers are expected to run from 1 to the highest seen; e.g. recorded 1, 2, 4,
        // 5 gives [3], and packets after the highest are not reported.
        for (int i = 1; i <= max; i++) {
            temp.add(i);
        }
        temp.removeAll(sequenceNumbers);
        return temp;
    }

    public void clear() {
        sequenceNumbers.clear();
        pageCacheLog.clear();
    }
}
