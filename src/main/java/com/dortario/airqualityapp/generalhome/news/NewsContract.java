/*
 * Pairs the news screen's view and presenter: the presenter loads news and sensors and acts on
 * taps, and the view shows the lists and opens the sensor info page.
 */
package com.dortario.airqualityapp.generalhome.news;

import android.content.Context;

import com.dortario.airqualityapp.generalhome.BasePresenter;
import com.dortario.airqualityapp.generalhome.BaseView;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;

import java.util.List;

public interface NewsContract {

    interface View extends BaseView<Presenter> {

        void replaceList(List<NewsItem> newsItems);

        void openInfoPage(SensorData sensorData);

        void updateSensors(List<SensorData> sensors);


    }

    interface Presenter extends BasePresenter {


        /**
         * Both calls take the tapped item's id; the fragment picks one of them by checking the id
         * against a pattern.
         */
        void openSensorDetails(String address);

        void openDialog(String address, Context context);

        void clear();

        void refresh();

    }
}
