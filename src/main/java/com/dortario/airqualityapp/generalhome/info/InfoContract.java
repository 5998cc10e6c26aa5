/*
 * Defines the info screen's view and presenter as two nested interfaces. The View side receives
 * readings, chart data, axis settings, labels and device status, and it shows or hides optional
 * charts. The Presenter side offers the sensor, refresh, icon and camera actions, and day, range,
 * month, year and data-type selection. Charts are addressed by position (top, bottom) or by kind
 * (lux, moisture, nutrient, THI), each with its own setters. An implementation without a given
 * chart can therefore leave its methods empty, as the air-quality fragments do for lux, moisture
 * and nutrient.
 */
package com.dortario.airqualityapp.generalhome.info;

import android.net.Uri;
import android.view.ViewStub;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.mikephil.charting.data.LineData;
import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.data.climate.ClimateDataLog;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.info.chart.ChartContent;

public interface InfoContract {

    interface View extends BaseView<Presenter> {

        /**
         * Takes integer type codes for the top and bottom charts. The air-quality fragments call
         * this with (1, 0) or (4, 3), depending on the selected tab.
         */
        void setDataType(int topDataType, int bottomDataType);

        void setBottomYAxisLimits(Threshold threshold);
        void setTopYAxisLimits(Threshold threshold);
        void setLuxYAxisLimits(Threshold threshold);
        void setMoistureYAxisLimits(Threshold threshold);
        void setNutrientYAxisLimits(Threshold threshold);

        /**
         * Receives every threshold together with the temperature unit, so one signature fits every
         * screen. Implementations use only the thresholds for the readings they show.
         */
        void setClimateData(ClimateDataLog dataLog,
                            Threshold humThreshold,
                            Threshold tempThreshold,
                            Threshold moistureThreshold,
                            Threshold nutrientThreshold,
                            Threshold luxThreshold,
                            Temperature.Unit currentTempUnit);

        void setLastUpdated(long timestamp);

        /**
         * The method name is used as it stands, and implementations must override it under that
         * spelling.
         */
        void setChartProgressBarVisisble(boolean visible);

        void zoomBy(float scaleX, long windowStartSeconds);

        void setChartData(LineData lineData);

        void setNoDataText(ChartContent chartContent);

        void setToolbarTitle(String title);

        void setLuxChartData(LineData lineData);

        void setNutrientChartData(LineData lineData);

        void setMoistureChartData(LineData lineData);

        void setHumidityChartData(LineData lineData);

        void setThiChartData(LineData lineData);

        void showChartWeekRange(String range);

        void setChartTopDescription(String description);

        void setChartBottomDescription(String description);

        void setChartLuxDescription(String description);

        void setChartMoistureDescription(String description);

        void setChartNutrientDescription(String description);

        void setNextBtnEnabled(boolean enabled);

        void openCamera();

        /**
         * Each chart has its own X-axis setter taking an int range, so charts can be configured
         * separately.
         */
        void setBottomXAxisProperties(int range);
        void setTopXAxisProperties(int range);
        void setLuxXAxisProperties(int range);
        void setNutrientXAxisProperties(int range);
        void setMoistureXAxisProperties(int range);
        void setThiXAxisProperties(int range);

        /**
         * All Y-axis setters share one signature: a data type code, the axis minimum and maximum,
         * the temperature unit and a threshold.
         */
        void setBottomYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold);
        void setTopYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold);
        void setLuxYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold);
        void setMoistureYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold);
        void setNutrientYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold);
        void setThiYAxisProperties(int dataType, float yMin, float yMax, Temperature.Unit tempUnit, Threshold threshold);

        void setFirmwareVersion(String version);

        boolean isActive();

        void changeDayButtonTitle(String currentChartTime);
        void changeDayButtonTitleToday();

        void setBatteryLevel(int batteryLevel);
        void setBatteryIconHigh();
        void setBatteryIconLow();

        void disableRefreshButton();
        void enableRefreshButton();

        void setIconUri(Uri uri);

        void forceMonthFormat(boolean forced);

        void showDataNotAvailable();
        /**
         * The failed device is identified only by its name.
         */
        void showFailedConnection(String sensorName);
        /**
         * The message is passed as a string resource id, not as text.
         */
        void showBluetoothDisabledMessage(int messageResId);

        void showChartMonthSelection(int month);

        void showChartYearSelection(int year);

        /**
         * Each show/hide pair toggles one optional chart. The THI fragment calls showThiChart and
         * hideThiChart from its tab listener.
         */
        void showAirComfortChart();
        void hideAirComfortChart();

        void showThiChart();
        void hideThiChart();

        /**
         * The caller supplies the stub, and the implementation chooses the layout to inflate into
         * it.
         */
        void onCreateChartDataTypeTabs(ViewStub viewStub);
    }

    /**
     * The presenter half of the contract. It takes the user's selections and returns the state the
     * view needs, such as the chart's timestamp, month and year.
     */
    interface Presenter extends BasePresenter {

        SensorData getSensor();

        void refresh();

        void tryToOpenCamera();

        void setIcon(Uri iconUri);

        int getDefaultIconResId();

        void decodeIconUri(AppCompatImageView imageView, Uri uri);

        void nextDay();

        void previousDay();

        boolean isCurrentDaySelected();

        /**
         * Has the same signature as View.setDataType, with top and bottom integer codes.
         */
        void setDataType(int topDataType, int bottomDataType);

        long getChartTimestamp();

        void setChartRange(int range);

        /**
         * Sets year, month and day in one call, while changeChartMonth and changeChartYear change
         * a single part.
         */
        void changeChartDate(int year, int month, int day);

        void changeChartMonth(int month);

        void changeChartYear(int year);

        void setRoomType(int roomType);

        void setIsReloaded(boolean isReloaded);

        int getChartMonth();

        int getChartYear();
    }
}
