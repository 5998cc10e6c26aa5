package com.dortario.airqualityapp.generalhome.horticulture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.ble.model.components.TktTimestamp;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.info.SensorSeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * HorticultureValidator moves each horticulture sensor to the growing stage of its seeding
 * date and gives it that stage's thresholds (plants and profiles from mock/plants.json).
 */
@RunWith(AppTestRunner.class)
public class HorticultureValidatorTest {

    private static final long DAY = 24 * 3600;
    private static final int TOMATO = 1;
    private static final int BASIL = 2;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
    }

    private static long daysAgo(int days) {
        return TktTimestamp.getCurrentUnixTimestamp() - days * DAY;
    }

    private static void validate() {
        Injection.provideHorticultureValidator(RuntimeEnvironment.getApplication()).validateSensors();
    }

    @Test
    public void validationMovesASensorToTheStageOfItsSeedingDate() {
        // Tomato sown 30 days ago: Germination 7 + Seedling 21 days are over, Vegetative (stage 3,
        // 18-27 C, 50-70 %) runs until day 56.
        SensorSeed.save("C0:40:00:00:00:01", DeviceType.AIR_COMFORT_TI, "Tomatoes", false);
        SensorSeed.horticulture("C0:40:00:00:00:01", TOMATO, daysAgo(30), 1,
                new Threshold(20, 27, true), new Threshold(65, 85, true));

        validate();

        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor("C0:40:00:00:00:01").getCurrentStageOrder() == 3, 10000);
        SensorData sensor = AppTestEnvironment.storedSensor("C0:40:00:00:00:01");
        assertEquals(new Threshold(18, 27, true), sensor.getTemperatureThreshold());
        assertEquals(new Threshold(50, 70, true), sensor.getHumidityThreshold());
    }

    @Test
    public void harvestTurnsThresholdsOffAndSensorsAlreadyInTheirStageAreLeftAlone() {
        // Past every Tomato stage (126 days): the last stage, Harvest, has no bounds.
        SensorSeed.save("C0:40:00:00:00:02", DeviceType.AIR_COMFORT_TI, "Old tomatoes", false);
        SensorSeed.horticulture("C0:40:00:00:00:02", TOMATO, daysAgo(200), 1,
                new Threshold(20, 27, true), new Threshold(65, 85, true));
        // Basil sown 10 days ago is in Seedling (stage 2) and already stored so, with the user's
        // own bounds.
        SensorSeed.save("C0:40:00:00:00:03", DeviceType.AIR_COMFORT_TI, "Basil", false);
        SensorSeed.horticulture("C0:40:00:00:00:03", BASIL, daysAgo(10), 2,
                new Threshold(10, 15, true), new Threshold(30, 40, true));
        // Horticulture off: not a horticulture sensor, whatever its plant.
        SensorSeed.save("C0:40:00:00:00:04", DeviceType.AIR_COMFORT_TI, "Shelf", false);

        validate();

        AppTestEnvironment.idleUntil(() -> AppTestEnvironment.storedSensor("C0:40:00:00:00:02").getCurrentStageOrder() == 6, 10000);
        SensorData harvest = AppTestEnvironment.storedSensor("C0:40:00:00:00:02");
        assertFalse(harvest.getTemperatureThreshold().isEnabled());
        assertFalse(harvest.getHumidityThreshold().isEnabled());

        SensorData basil = AppTestEnvironment.storedSensor("C0:40:00:00:00:03");
        assertEquals(2, basil.getCurrentStageOrder());
        assertEquals(new Threshold(10, 15, true), basil.getTemperatureThreshold());
        assertEquals(new Threshold(30, 40, true), basil.getHumidityThreshold());
        assertEquals(0, AppTestEnvironment.storedSensor("C0:40:00:00:00:04").getCurrentStageOrder());
    }
}
