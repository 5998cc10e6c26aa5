package com.dortario.airqualityapp.generalhome.ble.scanner;

import com.dortario.airqualityapp.generalhome.exceptions.InvalidAdvertisementPacketException;

import java.util.Arrays;

/**
 * Captures the Bluetooth advertisement packet of a {@link com.dortario.airqualityapp.generalhome.scan.model.ScanItem}.
 *
 * The device address and the device type id are read from the packet; a packet whose type id
 * can't be parsed is rejected.
 */
public class AdvertisementPacket {

    /**
     * Byte offsets into the raw packet: the address is the 6 bytes at 5 to 10, and the type id is
     * the single byte at 15.
     */
    private final int ADDR_INDEX = 5;
    private final int TYPE_INDEX = 15;
    private final int ADDR_LENGTH = 6;
    private final int TYPE_LENGTH = 1;


    private final String mAddress;
    private final int mDeviceTypeId;

    /**
     * Only a NumberFormatException becomes InvalidAdvertisementPacketException; a null packet or
     * any other runtime error passes through unchanged.
     */
    AdvertisementPacket(byte[] packet) throws InvalidAdvertisementPacketException {
        try {
            mAddress = calculateAddress(packet);
            mDeviceTypeId = calculateDeviceTypeId(packet);
        } catch (NumberFormatException nfe) {
            throw new InvalidAdvertisementPacketException(packet, nfe);
        }
    }

    /**
     * @param packet advertisement packet received during Bluetooth scan
     * @return an object representing the packet
     * @throws InvalidAdvertisementPacketException if this packet is not a valid advertisement packet
     */
    public static AdvertisementPacket verifyThenCreate(final byte[] packet) throws
            InvalidAdvertisementPacketException {
        return new AdvertisementPacket(packet);
    }


    /**
     * The type byte is printed as two hex digits, then read as a decimal number: 0x12 gives "12"
     * and so 12, while 0x1A gives "1A" and fails to parse.
     */
    private int calculateDeviceTypeId(byte[] packet) {
        return Integer.parseInt(byteArrayToBtDeviceAddress(Arrays.copyOfRange(packet, TYPE_INDEX,
                TYPE_INDEX + TYPE_LENGTH)));
    }

    private String calculateAddress(byte[] packet) {
        return byteArrayToBtDeviceAddress(Arrays.copyOfRange(packet, ADDR_INDEX, ADDR_INDEX +
                ADDR_LENGTH));
    }

    public String getAddress() {
        return mAddress;
    }

    public int getDeviceTypeId() { return mDeviceTypeId; }

    /**
     * Bytes are written last to first, colon separated, in upper case: {0x01, 0x02, 0xAB} gives
     * "AB:02:01". An empty array throws.
     */
    private static String byteArrayToBtDeviceAddress(byte[] bArray) {
        int i = bArray.length - 1;
        final StringBuilder stringBuilder = new StringBuilder(bArray.length * 2);
        while (i > 0) {
            stringBuilder.append(String.format("%02x:", bArray[i]));
            i--;
        }
        stringBuilder.append(String.format("%02x", bArray[0]));
        return stringBuilder.toString().toUpperCase();
    }
}
