// Stands in for the Air Comfort, Air Quality and Soil Quality BLE sensors: their advertisement, their
// GATT table (device information 0x180a, battery 0x180f, TH sensor 0xaa00, CO2 0xab00, Tektos
// 0xaf00, TI OAD f000ffc0-0451-4000-b000-000000000000) and the device side of what the app does
// with them: immediate reads, the data logger (packet count and page download), name, period and
// clock writes, and the OAD firmware image download.
package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareBinaryMap;
import com.dortario.airqualityapp.generalhome.firmware.FirmwareReader;
import com.dortario.airqualityapp.generalhome.firmware.Zone;
import com.dortario.airqualityapp.generalhome.firmware.components.FirmwareBinary;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.UUID;

/**
 * The sensor clock counts seconds from 2015-01-01 UTC and starts 10 minutes slow, so the first
 * connection sets it. The logger has recorded a reading every period since 24 hours before the
 * sensor was made (see setLoggerStart); each reading is the current one set here plus a small
 * repeating variation.
 */
public final class SimulatedSensor extends SimulatedDevice {

    private static final UUID DEVICE_INFORMATION = sigUuid(0x180a);
    private static final UUID FIRMWARE_REVISION = sigUuid(0x2a26);
    private static final UUID BATTERY_SERVICE = sigUuid(0x180f);
    private static final UUID BATTERY_LEVEL = sigUuid(0x2a19);
    private static final UUID TH_SERVICE = sigUuid(0xaa00);
    private static final UUID TH_DATA = sigUuid(0xaa01);
    private static final UUID TH_PERIOD = sigUuid(0xaa03);
    private static final UUID LOGGER_0 = sigUuid(0xaa05);
    private static final UUID LOGGER_1 = sigUuid(0xaa06);
    private static final UUID LOGGER_2 = sigUuid(0xaa07);
    private static final UUID LOGGER_CONTROL = sigUuid(0xaa08);
    private static final UUID IMMEDIATE_READ = sigUuid(0xaa09);
    private static final UUID CO2_SERVICE = sigUuid(0xab00);
    private static final UUID CO2_DATA = sigUuid(0xab01);
    private static final UUID CO2_PERIOD = sigUuid(0xab03);
    private static final UUID CO2_LOGGER_CONTROL = sigUuid(0xab08);
    private static final UUID TEKTOS_SERVICE = sigUuid(0xaf00);
    private static final UUID NAME_HIGH = sigUuid(0xaf02);
    private static final UUID NAME_LOW = sigUuid(0xaf03);
    private static final UUID TIMESTAMP = sigUuid(0xaf07);
    private static final UUID SOIL_BATTERY_LEVEL = sigUuid(0xaf09);
    private static final UUID OAD_SERVICE = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    private static final UUID OAD_IMAGE_IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    private static final UUID OAD_IMAGE_BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    private static final int READ = BluetoothGattCharacteristic.PROPERTY_READ;
    private static final int WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    private static final int WRITE_NO_RESPONSE = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    private static final int NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY;

    /** Unix time of the sensor clock's zero. */
    private static final long CLOCK_EPOCH = 1420070400L;
    private static final int INITIAL_CLOCK_ERROR_SECONDS = -600;
    private static final long HISTORY_SECONDS = 24 * 3600;
    /** Period unit is 10 seconds. */
    private static final int[] VALID_PERIODS = {30, 60, 90, 120, 150, 180, 240};
    private static final int PACKETS_PER_PAGE = 64;
    private static final int NAME_LENGTH = 20;
    private static final int OAD_BLOCK_SIZE = 16;

    private enum Kind {
        AIR_COMFORT("Air Comfort", 0x03, DeviceType.AIR_COMFORT_TI),
        AIR_QUALITY("Air Quality", 0x04, DeviceType.AIR_QUALITY),
        SOIL_QUALITY("Soil Quality", 0x06, DeviceType.SOIL_QUALITY);

        final String name;
        final int advertisedType;
        final DeviceType deviceType;

        Kind(String name, int advertisedType, DeviceType deviceType) {
            this.name = name;
            this.advertisedType = advertisedType;
            this.deviceType = deviceType;
        }
    }

    private final Kind mKind;
    private String mFirmwareVersion = "1.0.0";
    private int mBattery = 85;
    private int mPeriod = 120;
    private byte[] mNameLow;
    private byte[] mNameHigh = new byte[NAME_LENGTH];

    // Sensor clock: mClockTkt seconds at real time mClockMillis.
    private long mClockTkt;
    private long mClockMillis;

    private float mTemperature = 22.5f;
    private float mHumidity = 45f;
    private int mCo2 = 650;
    private int mVoc = 180;
    private float mLux = 1200f;
    private float mUv = 24f;
    private float mMoisture = 30f;
    private float mNutrient = 1500f;

    // Logger: recorded readings as {tkt, field0, field1, field2, field3} in sensor units, and the
    // schedule that records the next ones.
    private final List<long[]> mLog = new ArrayList<>();
    private long mScheduleMillis;
    private long mScheduleTkt;
    private int mSchedulePeriodSeconds;
    private int mScheduleCount;

    // Log download of the current connection: packet payloads without sequence numbers, and the
    // packets of the page last sent.
    private List<byte[]> mDownload;
    private List<byte[]> mPage;
    private int mLostPacket;

    // OAD: the image running now (type bit of its header version, -1 until one is downloaded) and
    // the one being downloaded.
    private int mRunningImageType = -1;
    private byte[] mRunningHeader;
    private byte[] mOadHeader;
    private int mOadBlocks;
    private String mOadVersion;
    private BitSet mOadReceived;

    private SimulatedSensor(String address, Kind kind) {
        super(address, kind.name);
        mKind = kind;
        mNameLow = Arrays.copyOf(kind.name.getBytes(StandardCharsets.UTF_8), NAME_LENGTH);
        long now = System.currentTimeMillis();
        mClockMillis = now;
        mClockTkt = now / 1000 - CLOCK_EPOCH + INITIAL_CLOCK_ERROR_SECONDS;
        startSchedule(now - HISTORY_SECONDS * 1000);
    }

    public static SimulatedSensor airComfort(String address) {
        return new SimulatedSensor(address, Kind.AIR_COMFORT);
    }

    public static SimulatedSensor airQuality(String address) {
        return new SimulatedSensor(address, Kind.AIR_QUALITY);
    }

    public static SimulatedSensor soilQuality(String address) {
        return new SimulatedSensor(address, Kind.SOIL_QUALITY);
    }

    /** Temperature in °C and relative humidity in %, for Air Comfort and Air Quality. */
    public synchronized void setReadings(float temperature, float humidity) {
        catchUp(System.currentTimeMillis());
        mTemperature = temperature;
        mHumidity = humidity;
    }

    /** Adds CO2 in ppm and VOC in ppb, for Air Quality. */
    public synchronized void setReadings(float temperature, float humidity, int co2, int voc) {
        setReadings(temperature, humidity);
        mCo2 = co2;
        mVoc = voc;
    }

    /**
     * Light in lux, UV, soil moisture in % and nutrient (conductivity, 1000 = 1 mS/cm). Moisture
     * comes back approximately: the app's moisture curve has no values between about 11 % and 14 %.
     */
    public synchronized void setSoilReadings(float lux, float uv, float moisture, float nutrient) {
        catchUp(System.currentTimeMillis());
        mLux = lux;
        mUv = uv;
        mMoisture = moisture;
        mNutrient = nutrient;
    }

    public synchronized void setBattery(int percent) {
        mBattery = percent;
    }

    /** "major.minor.revision", as the app compares it with its firmware assets. */
    public synchronized void setFirmwareVersion(String version) {
        mFirmwareVersion = version;
    }

    /** Drops the recorded log; the logger records again every period from this Unix time. */
    public synchronized void setLoggerStart(long unixSeconds) {
        mLog.clear();
        startSchedule(unixSeconds * 1000);
    }

    /** The packet of this sequence number in the next page sent is lost on the air; a resend request still gets it. */
    public synchronized void losePacketOnce(int sequence) {
        mLostPacket = sequence;
    }

    /** The 40-character name as stored in NAMEL and NAMEH. */
    public synchronized String getName() {
        return nameOf(mNameLow) + nameOf(mNameHigh);
    }

    /** Period in units of 10 seconds. */
    public synchronized int getPeriod() {
        return mPeriod;
    }

    public synchronized String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /** Number of readings the logger holds now. */
    public synchronized int getLogCount() {
        catchUp(System.currentTimeMillis());
        return mLog.size();
    }

    /** The sensor clock as Unix time in seconds. */
    public synchronized long getDeviceTime() {
        return clockTkt(System.currentTimeMillis()) + CLOCK_EPOCH;
    }

    @Override
    byte[] advertisement() {
        byte[] name = mKind.name.getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[16 + 2 + name.length];
        // Flags: LE general discoverable, BR/EDR not supported.
        data[0] = 0x02;
        data[1] = 0x01;
        data[2] = 0x06;
        // Manufacturer data: the address (last byte first), four zero bytes and the device type.
        data[3] = 0x0c;
        data[4] = (byte) 0xff;
        String[] address = getAddress().split(":");
        for (int i = 0; i < 6; i++) {
            data[5 + i] = (byte) Integer.parseInt(address[5 - i], 16);
        }
        data[15] = (byte) mKind.advertisedType;
        // Complete local name.
        data[16] = (byte) (name.length + 1);
        data[17] = 0x09;
        System.arraycopy(name, 0, data, 18, name.length);
        return data;
    }

    @Override
    synchronized List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> services = new ArrayList<>();

        BluetoothGattService deviceInformation = primary(DEVICE_INFORMATION);
        addCharacteristic(deviceInformation, FIRMWARE_REVISION, READ);
        services.add(deviceInformation);

        if (mKind != Kind.SOIL_QUALITY) {
            BluetoothGattService battery = primary(BATTERY_SERVICE);
            addCharacteristic(battery, BATTERY_LEVEL, READ | NOTIFY);
            services.add(battery);
        }

        BluetoothGattService th = primary(TH_SERVICE);
        addCharacteristic(th, TH_DATA, READ | NOTIFY);
        addCharacteristic(th, TH_PERIOD, READ | WRITE);
        addCharacteristic(th, LOGGER_0, NOTIFY);
        addCharacteristic(th, LOGGER_1, NOTIFY);
        addCharacteristic(th, LOGGER_2, NOTIFY);
        addCharacteristic(th, LOGGER_CONTROL, WRITE | NOTIFY);
        addCharacteristic(th, IMMEDIATE_READ, WRITE);
        services.add(th);

        if (mKind == Kind.AIR_QUALITY) {
            BluetoothGattService co2 = primary(CO2_SERVICE);
            addCharacteristic(co2, CO2_DATA, READ | NOTIFY);
            addCharacteristic(co2, CO2_PERIOD, READ | WRITE);
            addCharacteristic(co2, CO2_LOGGER_CONTROL, WRITE | NOTIFY);
            services.add(co2);
        }

        BluetoothGattService tektos = primary(TEKTOS_SERVICE);
        addCharacteristic(tektos, NAME_HIGH, READ | WRITE);
        addCharacteristic(tektos, NAME_LOW, READ | WRITE);
        addCharacteristic(tektos, TIMESTAMP, READ | WRITE);
        if (mKind == Kind.SOIL_QUALITY) {
            addCharacteristic(tektos, SOIL_BATTERY_LEVEL, READ);
        }
        services.add(tektos);

        BluetoothGattService oad = primary(OAD_SERVICE);
        addCharacteristic(oad, OAD_IMAGE_IDENTIFY, WRITE | WRITE_NO_RESPONSE | NOTIFY);
        addCharacteristic(oad, OAD_IMAGE_BLOCK, WRITE | WRITE_NO_RESPONSE | NOTIFY);
        services.add(oad);

        long now = System.currentTimeMillis();
        for (BluetoothGattService service : services) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if ((characteristic.getProperties() & READ) != 0) {
                    characteristic.setValue(read(characteristic.getUuid(), now));
                }
            }
        }
        return services;
    }

    @Override
    synchronized byte[] onRead(UUID characteristic) {
        return read(characteristic, System.currentTimeMillis());
    }

    private byte[] read(UUID characteristic, long now) {
        if (FIRMWARE_REVISION.equals(characteristic)) {
            return mFirmwareVersion.getBytes(StandardCharsets.US_ASCII);
        } else if (BATTERY_LEVEL.equals(characteristic) || SOIL_BATTERY_LEVEL.equals(characteristic)) {
            return new byte[]{(byte) mBattery};
        } else if (TH_PERIOD.equals(characteristic) || CO2_PERIOD.equals(characteristic)) {
            return new byte[]{(byte) mPeriod};
        } else if (TIMESTAMP.equals(characteristic)) {
            byte[] value = new byte[4];
            putLe32(value, 0, clockTkt(now));
            return value;
        } else if (NAME_LOW.equals(characteristic)) {
            return mNameLow.clone();
        } else if (NAME_HIGH.equals(characteristic)) {
            return mNameHigh.clone();
        } else if (TH_DATA.equals(characteristic) || CO2_DATA.equals(characteristic)) {
            return reading();
        }
        return new byte[1];
    }

    @Override
    synchronized void onWrite(GattLink link, UUID characteristic, byte[] value) {
        long now = System.currentTimeMillis();
        if (IMMEDIATE_READ.equals(characteristic)) {
            if (value.length > 0 && value[0] == 1) {
                link.notify(TH_DATA, reading());
            }
        } else if (LOGGER_CONTROL.equals(characteristic)) {
            onLoggerControl(link, value, now);
        } else if (TH_PERIOD.equals(characteristic)) {
            if (value.length > 0 && isValidPeriod(value[0] & 0xff)) {
                catchUp(now);
                mPeriod = value[0] & 0xff;
                startSchedule(now);
            }
        } else if (TIMESTAMP.equals(characteristic)) {
            if (value.length >= 4) {
                catchUp(now);
                mClockTkt = getLe32(value, 0);
                mClockMillis = now;
                startSchedule(now);
            }
        } else if (NAME_LOW.equals(characteristic)) {
            mNameLow = Arrays.copyOf(value, NAME_LENGTH);
        } else if (NAME_HIGH.equals(characteristic)) {
            mNameHigh = Arrays.copyOf(value, NAME_LENGTH);
        } else if (OAD_IMAGE_IDENTIFY.equals(characteristic)) {
            onImageHeader(link, value);
        } else if (OAD_IMAGE_BLOCK.equals(characteristic)) {
            onImageBlock(link, value);
        }
    }

    @Override
    synchronized void onDisconnected() {
        mDownload = null;
        mPage = null;
        // An image not received to its last block is dropped.
        mOadHeader = null;
    }

    // ---------------------------------------------------------------------------------------------
    // Logger

    private void startSchedule(long startMillis) {
        mScheduleMillis = startMillis;
        mScheduleTkt = clockTkt(startMillis);
        mSchedulePeriodSeconds = mPeriod * 10;
        mScheduleCount = 0;
    }

    /** Records every reading due up to now. */
    private void catchUp(long now) {
        while (mScheduleMillis + (mScheduleCount + 1) * mSchedulePeriodSeconds * 1000L <= now) {
            mScheduleCount++;
            record(mScheduleTkt + (long) mScheduleCount * mSchedulePeriodSeconds);
        }
    }

    private void record(long tkt) {
        // Repeats every 8 readings: -1, -0.75, ... 0.75.
        float wave = ((mLog.size() % 8) - 4) / 4f;
        if (mKind == Kind.SOIL_QUALITY) {
            mLog.add(new long[]{tkt, rawLux(mLux + wave * 100f), rawUv(mUv + wave * 4f),
                    rawMoisture(mMoisture + wave * 2f), rawNutrient(mNutrient + wave * 100f)});
        } else {
            mLog.add(new long[]{tkt, rawTemperature(mTemperature + wave * 0.5f),
                    rawHumidity(mHumidity + wave * 2f), clamp16(mCo2 + Math.round(wave * 40f)),
                    clamp16(mVoc + Math.round(wave * 20f))});
        }
    }

    /**
     * The app writes 01 to the logger control while its notifications are on to ask for the
     * packet count. With them off it asks for a page: [page, since] (Air: 1-byte page, Soil: 2-byte
     * page, since = sensor time, 4 bytes little endian), or with a first byte of 0 for one packet
     * of the last page again.
     */
    private void onLoggerControl(GattLink link, byte[] value, long now) {
        if (value.length == 0) {
            return;
        }
        boolean soil = mKind == Kind.SOIL_QUALITY;
        if (link.isNotifying(LOGGER_CONTROL)) {
            if (value[0] == 1) {
                catchUp(now);
                int packets = mKind == Kind.AIR_COMFORT ? (mLog.size() + 1) / 2 : mLog.size();
                byte[] count = new byte[2];
                putLe16(count, 0, packets);
                link.notify(LOGGER_CONTROL, count);
            }
            return;
        }
        int fieldOffset = soil ? 2 : 1;
        if (value.length < fieldOffset + 4) {
            return;
        }
        if (value[0] == 0) {
            int sequence = (int) getLe32(value, fieldOffset);
            if (mPage != null && sequence >= 1 && sequence <= mPage.size()) {
                link.notify(LOGGER_0, mPage.get(sequence - 1));
            }
            return;
        }
        int page = soil ? getLe16(value, 0) : value[0] & 0xff;
        if (page == 1 || mDownload == null) {
            catchUp(now);
            mDownload = payloadsSince(getLe32(value, fieldOffset));
        }
        int from = (page - 1) * PACKETS_PER_PAGE;
        List<byte[]> payloads = from < mDownload.size()
                ? mDownload.subList(from, Math.min(from + PACKETS_PER_PAGE, mDownload.size()))
                : Arrays.asList(new byte[payloadLength()]);
        mPage = new ArrayList<>();
        for (byte[] payload : payloads) {
            byte[] packet = new byte[2 + payload.length];
            putLe16(packet, 0, mPage.size() + 1);
            System.arraycopy(payload, 0, packet, 2, payload.length);
            mPage.add(packet);
            if (mPage.size() == mLostPacket) {
                mLostPacket = 0;
                continue;
            }
            link.notify(LOGGER_0, packet);
        }
    }

    /**
     * Payloads of the readings newer than the given sensor time, ending with the packet that ends
     * the log: Air Comfort packs two readings a packet, and a packet with an empty second reading
     * is the last; the others pack one and end with an all-zero packet.
     */
    private List<byte[]> payloadsSince(long sinceTkt) {
        List<byte[]> records = new ArrayList<>();
        for (long[] entry : mLog) {
            if (entry[0] > sinceTkt) {
                records.add(recordBytes(entry));
            }
        }
        List<byte[]> payloads = new ArrayList<>();
        if (mKind == Kind.AIR_COMFORT) {
            for (int i = 0; i < records.size(); i += 2) {
                byte[] payload = new byte[16];
                System.arraycopy(records.get(i), 0, payload, 0, 8);
                if (i + 1 < records.size()) {
                    System.arraycopy(records.get(i + 1), 0, payload, 8, 8);
                }
                payloads.add(payload);
            }
            if (records.size() % 2 == 0) {
                payloads.add(new byte[16]);
            }
        } else {
            payloads.addAll(records);
            payloads.add(new byte[12]);
        }
        return payloads;
    }

    private int payloadLength() {
        return mKind == Kind.AIR_COMFORT ? 16 : 12;
    }

    /** Air Comfort: T RH (big endian) time; Air Quality: T RH CO2 VOC (big endian) time; Soil: lux UV moisture nutrient (little endian) time. */
    private byte[] recordBytes(long[] entry) {
        if (mKind == Kind.AIR_COMFORT) {
            byte[] bytes = new byte[8];
            putBe16(bytes, 0, (int) entry[1]);
            putBe16(bytes, 2, (int) entry[2]);
            putLe32(bytes, 4, entry[0]);
            return bytes;
        }
        byte[] bytes = new byte[12];
        for (int i = 0; i < 4; i++) {
            if (mKind == Kind.SOIL_QUALITY) {
                putLe16(bytes, i * 2, (int) entry[i + 1]);
            } else {
                putBe16(bytes, i * 2, (int) entry[i + 1]);
            }
        }
        putLe32(bytes, 8, entry[0]);
        return bytes;
    }

    /** The immediate reading: Air Comfort 4 bytes, the others 8, in the same order as a log record. */
    private byte[] reading() {
        if (mKind == Kind.SOIL_QUALITY) {
            byte[] bytes = new byte[8];
            putLe16(bytes, 0, rawLux(mLux));
            putLe16(bytes, 2, rawUv(mUv));
            putLe16(bytes, 4, rawMoisture(mMoisture));
            putLe16(bytes, 6, rawNutrient(mNutrient));
            return bytes;
        }
        byte[] bytes = new byte[mKind == Kind.AIR_COMFORT ? 4 : 8];
        putBe16(bytes, 0, rawTemperature(mTemperature));
        putBe16(bytes, 2, rawHumidity(mHumidity));
        if (mKind == Kind.AIR_QUALITY) {
            putBe16(bytes, 4, clamp16(mCo2));
            putBe16(bytes, 6, clamp16(mVoc));
        }
        return bytes;
    }

    // ---------------------------------------------------------------------------------------------
    // OAD

    /**
     * Image header [version, length in 4-byte words, uid] (little endian). An image of the type
     * already running (version bit 0, A or B) is refused with the running header on the identify
     * characteristic; otherwise block 0 is asked for on the block characteristic.
     */
    private void onImageHeader(GattLink link, byte[] header) {
        if (header.length < 8) {
            return;
        }
        if (mRunningImageType == (getLe16(header, 0) & 1)) {
            link.notify(OAD_IMAGE_IDENTIFY, mRunningHeader);
            return;
        }
        identifyImage(Arrays.copyOf(header, 8));
        mOadReceived = new BitSet(mOadBlocks);
        link.notify(OAD_IMAGE_BLOCK, new byte[2]);
    }

    /**
     * Finds the image among the app's own firmware assets (read with the app's FirmwareReader, as
     * the app reads them) by its header: its version and block count are those of that file. An
     * image not found there is taken from the header alone: version bits 15-12 major, 11-8 minor,
     * 7-1 revision (bit 0 is the image type), and length / 4 blocks.
     */
    private void identifyImage(byte[] header) {
        int version = getLe16(header, 0);
        mOadHeader = header;
        mOadVersion = (version >> 12) + "." + ((version >> 8) & 0xf) + "." + ((version & 0xff) >> 1);
        mOadBlocks = getLe16(header, 2) / 4;
        FirmwareBinaryMap binaries = new FirmwareReader(
                RuntimeEnvironment.getApplication().getAssets()).read(mKind.deviceType);
        for (Zone zone : Zone.values()) {
            FirmwareBinary binary = binaries.getBinary(zone);
            if (binary != null && Arrays.equals(binary.getHeader().getHeaderBytes(), header)) {
                mOadVersion = binary.versionName();
                mOadBlocks = binary.getBlocks().getSize() + 1;
                return;
            }
        }
    }

    /** Block [number (little endian), 16 bytes]: asks for the next one, or runs the new image after the last. */
    private void onImageBlock(GattLink link, byte[] block) {
        if (mOadHeader == null || block.length < 2 + OAD_BLOCK_SIZE) {
            return;
        }
        int number = getLe16(block, 0);
        mOadReceived.set(number);
        if (number + 1 < mOadBlocks) {
            byte[] next = new byte[2];
            putLe16(next, 0, number + 1);
            link.notify(OAD_IMAGE_BLOCK, next);
        } else if (mOadReceived.cardinality() >= mOadBlocks) {
            mFirmwareVersion = mOadVersion;
            mRunningImageType = getLe16(mOadHeader, 0) & 1;
            mRunningHeader = mOadHeader;
            mOadHeader = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Encoding in sensor units

    private long clockTkt(long millis) {
        return mClockTkt + Math.floorDiv(millis - mClockMillis, 1000L);
    }

    private static boolean isValidPeriod(int period) {
        for (int valid : VALID_PERIODS) {
            if (valid == period) {
                return true;
            }
        }
        return false;
    }

    private static String nameOf(byte[] half) {
        int length = 0;
        while (length < half.length && (half[length] & 0xff) >= 0x20) {
            length++;
        }
        return new String(half, 0, length, StandardCharsets.UTF_8);
    }

    /** T = raw / 65536 * 165 - 40. */
    private static int rawTemperature(float celsius) {
        return clamp16(Math.round((celsius + 40f) / 165f * 65536f));
    }

    /** RH = raw / 65536 * 100. */
    private static int rawHumidity(float percent) {
        return clamp16(Math.round(percent / 100f * 65536f));
    }

    /** lux = raw - 256 below 32768, (raw - 32768) * 2 + 32768 above. */
    private static int rawLux(float lux) {
        if (lux < 32512f) {
            return clamp16(Math.round(Math.max(lux, 0f) + 256f));
        }
        return clamp16(Math.max(32768, Math.round((lux - 32768f) / 2f + 32768f)));
    }

    private static int rawUv(float uv) {
        return clamp16(Math.round(uv));
    }

    /** Inverse of the app's two-part moisture curve (raw 1075..1555 up to about 11 %, below 1075 above). */
    private static int rawMoisture(float percent) {
        double raw;
        if (percent <= 11f) {
            raw = (31.1 - (Math.exp(Math.max(percent, 0f) / 2.0) - 1) / 26.0) / 0.02;
            raw = Math.min(Math.max(raw, 1075), 1555);
        } else {
            raw = 27.03189763921427 / (1.0174115623836126 - Math.exp(-percent / 1783.0));
            raw = Math.min(raw, 1074);
        }
        return clamp16((int) Math.round(raw));
    }

    /** nutrient = (3000 - raw) / raw * 1000 / 6. */
    private static int rawNutrient(float nutrient) {
        return clamp16(Math.round(3000f / (Math.max(nutrient, 0f) * 0.006f + 1f)));
    }

    private static int clamp16(int value) {
        return Math.min(Math.max(value, 0), 0xffff);
    }

    private static BluetoothGattService primary(UUID uuid) {
        return new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    private static void putBe16(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) (value >> 8);
        bytes[offset + 1] = (byte) value;
    }

    private static void putLe16(byte[] bytes, int offset, int value) {
        bytes[offset] = (byte) value;
        bytes[offset + 1] = (byte) (value >> 8);
    }

    private static void putLe32(byte[] bytes, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static int getLe16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8;
    }

    private static long getLe32(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 3; i >= 0; i--) {
            value = value << 8 | (bytes[offset + i] & 0xff);
        }
        return value;
    }
}
