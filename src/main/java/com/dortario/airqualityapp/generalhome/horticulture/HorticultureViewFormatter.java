/*
 * Turns one sensor's growing state into a display message and a news type. The constructor takes
 * copies of the plants and profiles from the manager, keeps only the profiles for the sensor's
 * plant, and wraps them with the matching plant in a SensorGrowingProfile. It throws a
 * RuntimeException when no plant matches, and that also happens when the manager has not finished
 * loading. getHorticultureNewsType sorts the remaining days into one of five types, and
 * validateHorticultureStage picks the string resource and format arguments for that type.
 */
package com.dortario.airqualityapp.generalhome.horticulture;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.data.news.NewsHorticulturePastDay;
import com.dortario.airqualityapp.generalhome.data.news.NewsHorticulturePastDays;
import com.dortario.airqualityapp.generalhome.data.news.NewsHorticultureRemainingDays;
import com.dortario.airqualityapp.generalhome.data.news.NewsHorticultureRemainingLastDay;
import com.dortario.airqualityapp.generalhome.data.news.NewsHorticultureRemainingOneDay;
import com.dortario.airqualityapp.generalhome.data.news.NewsType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

import java.util.ArrayList;
import java.util.List;

public class HorticultureViewFormatter {

    private SensorGrowingProfile sensorGrowingProfile;

    /**
     * The manager is checked for null, but the sensor must also be non-null, because its plant id
     * is read at once.
     */
    public HorticultureViewFormatter(HorticultureManager manager, SensorData sensor) {
        Preconditions.checkNotNull(manager);

        List<PlantsData> plants = manager.getPlants();
        List<GrowingProfilesData> growingProfiles = manager.getGrowingProfiles();
        sensorGrowingProfile = loadSensorGrowingProfile(sensor,
                getSensorGrowingProfile(sensor.getPlantId(), growingProfiles), plants);
    }

    /**
     * Keeps the matching profiles in the order the manager's list holds them.
     */
    private List<GrowingProfilesData> getSensorGrowingProfile(int plantId, List<GrowingProfilesData> growingProfiles) {
        List<GrowingProfilesData> currentPlantProfile = new ArrayList<>();
        for (GrowingProfilesData data : growingProfiles) {
            if (data.getPlantId() == plantId) {
                currentPlantProfile.add(data);
            }
        }
        return currentPlantProfile;
    }

    private SensorGrowingProfile loadSensorGrowingProfile(SensorData sensor, List<GrowingProfilesData> growingProfiles, List<PlantsData> plants) {
        for (PlantsData data : plants) {
            if (data.getId() == sensor.getPlantId()) {
                return new SensorGrowingProfile(data, sensor, growingProfiles);
            }
        }
        // Reached whenever no plant in the list has the sensor's plant id, including when the list
        // is empty.
        throw new RuntimeException("NoPlantException");
    }

    public String showHorticultureStage(Context context) {
        return validateHorticultureStage(context);
    }


    private String validateHorticultureStage(Context context) {

        // Stays "_" if the type matches none of the cases below.
        String plantHorticultureStageMsg = "_";
        switch (getHorticultureNewsType()) {

            case NewsType.HORTICULTURE_REMAINING_DAYS:
                // The stage name and the remaining day count fill the format arguments of the
                // chosen resource.
                plantHorticultureStageMsg = context.getString(new NewsHorticultureRemainingDays().getMessageRes(),
                        sensorGrowingProfile.getCurrentStageName(),
                        sensorGrowingProfile.getRemainingDays());

                break;

            case NewsType.HORTICULTURE_REMAINING_ONE_DAY:

                plantHorticultureStageMsg = context.getString(new NewsHorticultureRemainingOneDay().getMessageRes(),
                        sensorGrowingProfile.getCurrentStageName(),
                        sensorGrowingProfile.getRemainingDays());


                break;

            case NewsType.HORTICULTURE_REMAINING_LAST_DAY:

                // The last-day message takes only the stage name, not a count.
                plantHorticultureStageMsg = context.getString(new NewsHorticultureRemainingLastDay().getMessageRes(),
                        sensorGrowingProfile.getCurrentStageName());

                break;

            case NewsType.HORTICULTURE_PAST_DAY:

                // Past days come as negative remaining days; Math.abs turns, for example, -3 into
                // 3 for the message.
                plantHorticultureStageMsg = context.getString(new NewsHorticulturePastDay().getMessageRes(),
                        Math.abs(sensorGrowingProfile.getRemainingDays()));

                break;

            case NewsType.HORTICULTURE_PAST_DAYS:

                plantHorticultureStageMsg = context.getString(new NewsHorticulturePastDays().getMessageRes(),
                        Math.abs(sensorGrowingProfile.getRemainingDays()));
                break;

        }

        return plantHorticultureStageMsg;
    }

    /**
     * The range is inclusive: 0, 1 and 2 remaining days count, and any negative value does not.
     */
    public boolean isWithinTwoDays() {
        return sensorGrowingProfile.getRemainingDays() >= 0 &&
                sensorGrowingProfile.getRemainingDays() <= 2;
    }

    /**
     * Examples: 5 remaining days gives REMAINING_DAYS, 1 gives REMAINING_ONE_DAY, 0 gives
     * REMAINING_LAST_DAY, -1 gives PAST_DAY, and -4 or any lower value gives PAST_DAYS.
     */
    public int getHorticultureNewsType() {
        int newsHorticultureType;

        //NEWS HORTICULTURE RULES

        if (sensorGrowingProfile.getRemainingDays() > 1) {
            //NEWS HORTICULTURE REMAINING DAYS.
            newsHorticultureType = NewsType.HORTICULTURE_REMAINING_DAYS;

        } else if (sensorGrowingProfile.getRemainingDays() == 1) {
            //NEWS HORTICULTURE REMAINING ONE DAY.
            newsHorticultureType = NewsType.HORTICULTURE_REMAINING_ONE_DAY;

        } else if (sensorGrowingProfile.getRemainingDays() == 0) {
            //NEWS HORTICULTURE REMAINING LAST DAY.
            newsHorticultureType = NewsType.HORTICULTURE_REMAINING_LAST_DAY;

        } else if (sensorGrowingProfile.getRemainingDays() == -1) {
            //NEWS HORTICULTURE PAST DAY.
            newsHorticultureType = NewsType.HORTICULTURE_PAST_DAY;

        } else {
            //NEWS HORTICULTURE PAST DAYS.
            newsHorticultureType = NewsType.HORTICULTURE_PAST_DAYS;
        }


        return newsHorticultureType;
    }


    /**
     * True only when the item's news type id equals one of the five horticulture types that
     * getHorticultureNewsType can return.
     */
    public static boolean isHorticultureNewsType(NewsItem newsItem) {
        return newsItem.getNewsType().getId() == NewsType.HORTICULTURE_REMAINING_DAYS ||
                newsItem.getNewsType().getId() == NewsType.HORTICULTURE_REMAINING_ONE_DAY ||
                newsItem.getNewsType().getId() == NewsType.HORTICULTURE_REMAINING_LAST_DAY ||
                newsItem.getNewsType().getId() == NewsType.HORTICULTURE_PAST_DAY ||
                newsItem.getNewsType().getId() == NewsType.HORTICULTURE_PAST_DAYS;
    }
}
