package com.dortario.airqualityapp.generalhome.home;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.data.climate.Temperature;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.home.model.HomeItem;
import com.dortario.airqualityapp.generalhome.weather.data.airqualityindex.Pollution;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface HomeContract {

    /**
     * The view is typed to this contract's Presenter through BaseView.
     */
    interface View extends BaseView<Presenter> {

        void showScanPage();

        void openOpsPage();

        void upToDate();

        void enableRefreshButton();

        void disableRefreshButton();

        void showAlwaysLocationDeniedDialog();

        void showOutsideWeather();

        /**
         * This overload carries the weather, pollution and unit to show, unlike the no-argument
         * form.
         */
        void showOutsideWeather(OutsideWeather weather, Pollution pollution, Temperature.Unit tempUnit);

        void hideOutsideWeather();

        void showBlankOutsideWeather();

        void updateOutsideWeatherDetail(OutsideWeather weather, Temperature.Unit tempUnit);

        void updatePollutionDetail(Pollution pollution);

        int checkSensorSizeFromAdapter();

        /**
         * Checks if a particular item is already in list
         *
         * @param it item to check
         * @return true if that corresponding item is in list
         */
        boolean isItemExisting(HomeItem it);

        /**
         * Updates an item in the list.
         *
         * @param it the updated item
         */
        void updateItem(HomeItem it);

        /**
         * Takes a SensorDevice rather than a HomeItem, unlike updateItem.
         */
        void updateItemConnectionState(SensorDevice sensorDevice);

        /**
         * Removes an item from the list.
         */
        void removeItem(String address);

        /**
         * Adds a new item to the list.
         *
         * @param it the new item
         */
        void addNewItem(HomeItem it);

        /**
         * Replaces the whole list with the specified one.
         */
        void replaceList(List<HomeItem> items, Temperature.Unit tempUnit);

        void showListProgress();

        boolean isActive();

        void openInfoPage(SensorData sensorData);

        void showBluetoothDisabledMessage(int msgId);

        void showReminderDialog();

    }


    interface Presenter extends BasePresenter {

        void openScanPage();

        /**
         * Sensors are looked up by the same address string that removeItem takes.
         */
        void getSensorDetails(String address);

        void onListChanged(List<HomeItem> items);

        void refreshAll();

        void appSettingClicked();

        void loadSensors();

        /**
         * The list view state is a plain int, and this contract fixes no range for it.
         */
        void changeListView(int state);

        int getListViewType();

        /**
         * The view's display methods showOutsideWeather, updateOutsideWeatherDetail and
         * replaceList take the unit as an argument.
         */
        Temperature.Unit getTemperatureUnit();

        void checkThiTrialPeriod();

        void setThreeMonthReminder();

        void billingClicked();
    }

}
