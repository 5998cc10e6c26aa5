/*
 * Maps a sensor's start date and a plant's ordered growing profile onto the calendar. Each profile
 * entry is a stage with a length in days, and stage boundaries are found by adding those lengths
 * in list order from the sensor start date, which is held in seconds and scaled to milliseconds
 * before use. Stage order, remaining days and the boundary timestamps all repeat this same
 * running-sum walk over the list. A stage named harvest, in any letter case, ends the walk, so
 * time past the listed stages stays in that stage. The threshold getters take their limits from a
 * fixed profile entry and the enabled flag from the caller's threshold.
 */
package com.dortario.airqualityapp.generalhome.horticulture;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SensorGrowingProfile {
    private PlantsData plant;
    private SensorData sensorData;
    private List<GrowingProfilesData> growingProfileDataList;

    public SensorGrowingProfile(PlantsData plant,
                                SensorData sensorData,
                                List<GrowingProfilesData> growingProfileDataList) {
        // Each argument is rejected with a NullPointerException here, so the methods below never
        // see a null plant, sensor or list; the list reference is stored as given.
        this.plant = Preconditions.checkNotNull(plant);
        this.sensorData = Preconditions.checkNotNull(sensorData);
        this.growingProfileDataList = Preconditions.checkNotNull(growingProfileDataList);
    }

    public SensorData getSensorData() {
        return sensorData;
    }

    public List<GrowingProfilesData> getGrowingProfileData() {
        return growingProfileDataList;
    }

    public List<Long> getTimeStamps() {
        List<Long> timestamps = new ArrayList<>();

        int days = 0;
        // Each timestamp marks the end of a stage: with stage lengths 10, 20 and 5 days the list
        // holds start plus 10, 30 and 35 days, in milliseconds. The long literal keeps the
        // seconds-to-milliseconds product in long arithmetic.
        for (int x = 0; x < growingProfileDataList.size(); x++) {
            days += growingProfileDataList.get(x).getDays();
            long millis = new DateTime(sensorData.getStartDate() * 1000l).plusDays(days).getMillis();
            timestamps.add(millis);
        }

        return timestamps;
    }

    public boolean isCurrentStageLessThanCurrentStageProfile(int index) {
        Logger.d("Horticulture", "isCurrentStageLessThanCurrentStageProfile-[" + (sensorData.getCurrentStageOrder() + ":" + getGrowingProfileData().get(index).getStageOrder()) + "]");
        // Uses the stage order stored on the sensor, not the date-derived one from
        // getCurrentStageOrder; index must be a valid list position.
        return sensorData.getCurrentStageOrder() < getGrowingProfileData().get(index).getStageOrder();
    }

    public boolean isCurrentSensorReachedLastStage() {
        // An empty list throws here, since the last entry is read without a size check.
        return sensorData.getCurrentStageOrder() == getGrowingProfileData().get(getGrowingProfileData().size() - 1).getStageOrder();
    }

    public boolean hasReachedLastStage(int index) {
        return index == (growingProfileDataList.size() - 1);
    }

    public int getCurrentStageOrder() {
        // Whole days from start to now; this is negative while the start lies in the future, which
        // makes the first entry match.
        int elapsedDays = Days.daysBetween(new DateTime(getSensorData().getStartDate() * 1000l), DateTime.now()).getDays();
        int totalDays = 0;
        for (GrowingProfilesData growingProfilesData : growingProfileDataList) {
            totalDays += growingProfilesData.getDays();
            // With lengths 10, 20 and 5 and 15 elapsed days, the running total first exceeds 15 at
            // 30 on the second entry, so that entry's stage order is returned.
            if (elapsedDays < totalDays || growingProfilesData.getStage().toLowerCase().equals("harvest")) {
                return growingProfilesData.getStageOrder();
            }
        }

        // Reached only when the elapsed days pass every stage and none is named harvest, or when
        // the list is empty.
        return 1;
    }

    public int getRemainingDays() {
        if(isSensorStartDateMoreThanCurrentTime()){
            return computeTotalDaysForSensorStartDateMoreThanCurrentTime();
        } else {
            return computeRemainingDays();
        }
    }

    private boolean isSensorStartDateMoreThanCurrentTime() {
        return DateTime.now().isBefore(new DateTime(getSensorData().getStartDate() * 1000l));
    }

    private int computeTotalDaysForSensorStartDateMoreThanCurrentTime() {
        // A start 3 days ahead with a first stage of 10 days gives 13; an empty list throws on
        // get(0).
        return Days.daysBetween(DateTime.now(), new DateTime(getSensorData().getStartDate() * 1000l)).getDays() + growingProfileDataList.get(0).getDays(); // add days of first stage
    }

    private int computeRemainingDays() {
        int elapsedDays = Days.daysBetween(new DateTime(getSensorData().getStartDate() * 1000l), DateTime.now()).getDays();

        int totalDays = 0;
        for (GrowingProfilesData growingProfilesData : growingProfileDataList) {
            totalDays += growingProfilesData.getDays();
            if (elapsedDays < totalDays || growingProfilesData.getStage().toLowerCase().equals("harvest")) {
                // The minus one counts today as used: 15 elapsed days in a stage ending at day 30
                // gives 30 - 1 - 15 = 14. At a harvest stage, elapsedDays can exceed totalDays and
                // the result turns negative.
                return totalDays - 1 - elapsedDays;
            }
        }

        return 0;
    }

    public boolean isNowGreaterThanOrEqualTheProfileTime(int i) {
        long nowMillis = DateTime.now().getMillis();
        long profileMillis = getTimeStamps().get(i);

        // getTimeStamps is rebuilt on every call, and this day count feeds only the log line.
        Days days = Days.daysBetween(new DateTime(getSensorData().getStartDate() * 1000l), new DateTime(getTimeStamps().get(i)));
        String debugStr = "Is current time... [" + printDateTime(nowMillis) + "]>=[" + printDateTime(profileMillis) + "]-[" + days.getDays() + "days/" + growingProfileDataList.get(i).getStage() + "]";
        Logger.d("Horticulture", debugStr);
        // True once now is at or past the end of stage i as built by getTimeStamps.
        return nowMillis >= profileMillis;
    }

    public String getPlantName() {
        return plant.getName();
    }

    private String printDateTime(long timestamp) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("MMMM d, y : hh:mm a");
        return formatter.print(new DateTime(timestamp));
    }

    public String getCurrentStageName() {
        for (GrowingProfilesData growingProfilesData : growingProfileDataList) {
            // getCurrentStageOrder is recomputed for each entry; an empty string is returned when
            // the date-derived order, including its fallback of 1, matches no entry.
            if (growingProfilesData.getStageOrder() == getCurrentStageOrder()) {
                return growingProfilesData.getStage();
            }
        }

        return "";
    }

    public Threshold getValidTemperature(Threshold temperatureUi) {
        // Minimum and maximum come from the entry picked by getValidProfileData; only the enabled
        // flag is kept from the caller's threshold.
        return new Threshold(
                getValidProfileData().getMinimumTemperature(),
                getValidProfileData().getMaximumTemperature(),
                temperatureUi.isEnabled());
    }

    public Threshold getValidHumidity(Threshold humidityUi) {
        GrowingProfilesData growingProfilesData = getValidProfileData();
        return new Threshold(
                growingProfilesData.getMinimumHumidity(),
                growingProfilesData.getMaximumHumidity(),
                humidityUi.isEnabled());
    }

    private GrowingProfilesData getValidProfileData() {
        // Reads the second-to-last entry, so the list needs at least two entries or get throws.
        return growingProfileDataList.get(growingProfileDataList.size() - 2);
    }
}
