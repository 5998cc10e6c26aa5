/*
 * Builds the ordered lists of Interrogator steps for each BLE job: an immediate read of a device's
 * properties and live data, a log download, a name and period write, a firmware upgrade and a
 * firmware version check. Device-specific lists differ in the immediate command interrogator. For
 * downloads they also differ in the log-count and logger-command interrogators and in the cache
 * those two share. Lists from Arrays.asList are fixed-size, so add or remove on them throws, while
 * the property-write and verification lists are ArrayLists.
 */
package com.dortario.airqualityapp.generalhome.ble.command.interrogate;

import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.FirmwareBlockCommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.FirmwareZoneCommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.ImmediateReadWriteCommandAirComfortInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.ImmediateReadWriteCommandAirQualityInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.ImmediateReadWriteCommandSoilQualityInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.LoggerControlSoilCommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.LoggerControlSoilLogCountCommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.LoggerControlTHCommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.command.LoggerControlTHLogCountCommandInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.discover.OadDiscoverInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.BatteryLevelReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.FirmwareVersionReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.FirmwareVersionVerificationReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.FirstNameReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.PeriodReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.SecondNameReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.read.TimestampReadInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.Logger0THInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.Logger1THInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.Logger2THInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.LoggerControlTHSubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.LoggerControlTHUnSubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.OadImageBlockSubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.OadImageIdentifySubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.subscribe.THDataSubscribeInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.write.FirstNameWriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.write.PeriodWriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.write.SecondNameWriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.command.interrogate.write.TimestampWriteInterrogator;
import com.dortario.airqualityapp.generalhome.ble.model.components.DataLogsCacheAirComfort;
import com.dortario.airqualityapp.generalhome.ble.model.components.DataLogsCacheAirQuality;
import com.dortario.airqualityapp.generalhome.ble.model.components.DataLogsCacheSoilQuality;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktFirmware;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktName;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InterrogatorFactory {

    /**
     * Every supported device gets the same nine generic steps: firmware version, battery, period
     * read then write, timestamp read then write, both name halves, and the TH data subscription.
     * They are followed by one device-specific immediate read/write command as the tenth and last
     * entry.
     */
    public static List<Interrogator> provideImmediateReadInterrogators(DeviceType device) {
        // A null device makes the switch itself throw NullPointerException before any case is
        // chosen.
        switch (device) {
            case AIR_COMFORT_TI:
                // PeriodWriteInterrogator is built here with its no-argument constructor, whereas
                // provideWritePropertyInterrogators passes an explicit period.
                return Arrays.asList(
                        new FirmwareVersionReadInterrogator(),

                        new BatteryLevelReadInterrogator(),

                        new PeriodReadInterrogator(),
                        new PeriodWriteInterrogator(),

                        new TimestampReadInterrogator(),
                        new TimestampWriteInterrogator(),

                        new FirstNameReadInterrogator(),
                        new SecondNameReadInterrogator(),

                        new THDataSubscribeInterrogator(),

                        new ImmediateReadWriteCommandAirComfortInterrogator()
                );

            case AIR_QUALITY:
                return Arrays.asList(
                        new FirmwareVersionReadInterrogator(),

                        new BatteryLevelReadInterrogator(),

                        new PeriodReadInterrogator(),
                        new PeriodWriteInterrogator(),

                        new TimestampReadInterrogator(),
                        new TimestampWriteInterrogator(),

                        new FirstNameReadInterrogator(),
                        new SecondNameReadInterrogator(),

                        new THDataSubscribeInterrogator(),

                        new ImmediateReadWriteCommandAirQualityInterrogator()
                );
            // Soil devices still subscribe through THDataSubscribeInterrogator, and only the final
            // immediate command differs from the other two cases.
            case SOIL_QUALITY:
                return Arrays.asList(
                        new FirmwareVersionReadInterrogator(),

                        new BatteryLevelReadInterrogator(),

                        new PeriodReadInterrogator(),
                        new PeriodWriteInterrogator(),

                        new TimestampReadInterrogator(),
                        new TimestampWriteInterrogator(),

                        new FirstNameReadInterrogator(),
                        new SecondNameReadInterrogator(),

                        new THDataSubscribeInterrogator(),

                        new ImmediateReadWriteCommandSoilQualityInterrogator()
                );

            default:
                // Any DeviceType value without a case ends here with a RuntimeException that
                // carries no message.
                throw new RuntimeException(); // illegal
        }
    }

    /**
     * Extends the immediate-read sequence with OAD discovery and the logger steps, all built
     * around one log cache seeded with the timestamp's Unix seconds.
     */
    public static List<Interrogator> provideDownloadLogsInterrogators(DeviceType device, TktTimestamp timestamp) {
        // getUnixTimestamp() is in seconds while Date takes milliseconds, hence the multiply by
        // 1000L in long arithmetic. For example, 1,700,000,000 s becomes 1,700,000,000,000 ms,
        // which would not fit in an int. A null timestamp already fails on this line, before the
        // switch.
        Logger.d("CloudSync", "send this timestamp to sensor -> " + timestamp.getUnixTimestamp() + " -> " + new Date(timestamp.getUnixTimestamp() * 1000L));

        switch (device) {
            case AIR_COMFORT_TI:
                // A new cache is made on each call and the same instance goes to both the
                // log-count interrogator and the final logger-control command, so both steps of
                // one download work on one shared object.
                DataLogsCacheAirComfort dataLogsCacheAirComfort = new DataLogsCacheAirComfort(timestamp.getUnixTimestamp());

                // There are eighteen entries: the eight property steps, the OAD discover step, the
                // TH data subscription and the immediate command. Then come a subscription to
                // logger control, the log-count command, the unsubscribe, the Logger0TH to
                // Logger2TH steps, and finally the logger-control command carrying the
                // device-format timestamp from getTktTimestamp().
                return Arrays.asList(
                        new FirmwareVersionReadInterrogator(),

                        new BatteryLevelReadInterrogator(),

                        new PeriodReadInterrogator(),
                        new PeriodWriteInterrogator(),

                        new TimestampReadInterrogator(),
                        new TimestampWriteInterrogator(),

                        new FirstNameReadInterrogator(),
                        new SecondNameReadInterrogator(),

                        new OadDiscoverInterrogator(),

                        new THDataSubscribeInterrogator(),

                        new ImmediateReadWriteCommandAirComfortInterrogator(),

                        new LoggerControlTHSubscribeInterrogator(),
                        new LoggerControlTHLogCountCommandInterrogator(dataLogsCacheAirComfort),

                        new LoggerControlTHUnSubscribeInterrogator(),

                        new Logger0THInterrogator(),
                        new Logger1THInterrogator(),
                        new Logger2THInterrogator(),

                        new LoggerControlTHCommandInterrogator(dataLogsCacheAirComfort, timestamp.getTktTimestamp())
                );


            // Same eighteen-step shape as the air comfort case, with the air quality immediate
            // command and a DataLogsCacheAirQuality passed to the same TH log-count and
            // logger-control command classes.
            case AIR_QUALITY:
                DataLogsCacheAirQuality dataLogsCacheAirQuality = new DataLogsCacheAirQuality(timestamp.getUnixTimestamp());

                return Arrays.asList(
                        new FirmwareVersionReadInterrogator(),

                        new BatteryLevelReadInterrogator(),

                        new PeriodReadInterrogator(),
                        new PeriodWriteInterrogator(),

                        new TimestampReadInterrogator(),
                        new TimestampWriteInterrogator(),

                        new FirstNameReadInterrogator(),
                        new SecondNameReadInterrogator(),

                        new OadDiscoverInterrogator(),

                        new THDataSubscribeInterrogator(),

                        new ImmediateReadWriteCommandAirQualityInterrogator(),

                        new LoggerControlTHSubscribeInterrogator(),
                        new LoggerControlTHLogCountCommandInterrogator(dataLogsCacheAirQuality),

                        new LoggerControlTHUnSubscribeInterrogator(),

                        new Logger0THInterrogator(),
                        new Logger1THInterrogator(),
                        new Logger2THInterrogator(),

                        new LoggerControlTHCommandInterrogator(dataLogsCacheAirQuality, timestamp.getTktTimestamp())
                );

            case SOIL_QUALITY:
                // Soil devices swap in soil-specific log-count and logger-control command
                // interrogators. They keep the TH logger-control subscribe and unsubscribe steps
                // and the Logger0TH to Logger2TH steps.
                DataLogsCacheSoilQuality dataLogsCacheSoilQuality = new DataLogsCacheSoilQuality(timestamp.getUnixTimestamp());

                return Arrays.asList(
                        new FirmwareVersionReadInterrogator(),

                        new BatteryLevelReadInterrogator(),

                        new PeriodReadInterrogator(),
                        new PeriodWriteInterrogator(),

                        new TimestampReadInterrogator(),
                        new TimestampWriteInterrogator(),

                        new FirstNameReadInterrogator(),
                        new SecondNameReadInterrogator(),

                        new OadDiscoverInterrogator(),

                        new THDataSubscribeInterrogator(),

                        new ImmediateReadWriteCommandSoilQualityInterrogator(),

                        new LoggerControlTHSubscribeInterrogator(),
                        new LoggerControlSoilLogCountCommandInterrogator(dataLogsCacheSoilQuality),

                        new LoggerControlTHUnSubscribeInterrogator(),

                        new Logger0THInterrogator(),
                        new Logger1THInterrogator(),
                        new Logger2THInterrogator(),

                        new LoggerControlSoilCommandInterrogator(dataLogsCacheSoilQuality, timestamp.getTktTimestamp())
                );

            default:
                // Any DeviceType value without a case ends here with a RuntimeException that
                // carries no message.
                throw new RuntimeException(); // illegal
        }
    }

    /**
     * Returns only the writes the arguments ask for. ("", 0) yields an empty list, ("Kitchen", 0)
     * yields the two name writers, and ("Kitchen", 60) yields three entries with the period write
     * last.
     */
    public static List<Interrogator> provideWritePropertyInterrogators(String deviceName, int sensorReadPeriod) {
        List<Interrogator> interrogators = new ArrayList<>();

        // deviceName must be non-null because isEmpty is called on it directly. Only the empty
        // string is skipped, so a name made of spaces still produces both writes.
        if (!deviceName.isEmpty()) {
            // One TktName built from the whole name is shared by the first-name and second-name
            // writers.
            TktName tktName = new TktName(deviceName);
            interrogators.add(new FirstNameWriteInterrogator(tktName));
            interrogators.add(new SecondNameWriteInterrogator(tktName));
        }

        // Zero means leave the period alone, and any other value, negative ones included, is
        // passed through unchanged.
        if (sensorReadPeriod != 0) {
            interrogators.add(new PeriodWriteInterrogator(sensorReadPeriod));
        }

        return interrogators;
    }

    /**
     * The version check, the zone command and the block command all share the same TktFirmware
     * instance. The two OAD subscriptions sit between the check and the commands, and the returned
     * list is fixed-size.
     */
    public static List<Interrogator> provideFirmwareUpgradeInterrogators(TktFirmware tktFirmware) {
        return Arrays.asList(
                new FirmwareVersionVerificationReadInterrogator(tktFirmware),

                new OadImageIdentifySubscribeInterrogator(),
                new OadImageBlockSubscribeInterrogator(),

                new FirmwareZoneCommandInterrogator(tktFirmware),
                new FirmwareBlockCommandInterrogator(tktFirmware)
        );
    }

    /**
     * Returns a mutable single-entry list holding only the firmware version read that also opens
     * the other sequences.
     */
    public static List<Interrogator> provideFirmwareVerificationInterrogators(DeviceType deviceType) {
        List<Interrogator> interrogators = new ArrayList<>();
        interrogators.add(new FirmwareVersionReadInterrogator());
        return interrogators;
    }
}
