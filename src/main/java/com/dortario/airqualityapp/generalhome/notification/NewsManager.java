/*
 * Watches sensor readings and keeps each sensor's alert news in step with its latest values. For
 * every reading it deletes the device's earlier news of each checked type. It then saves news
 * again for any value still outside its threshold and, when that threshold's alerts are enabled,
 * shows a local notification. Device type decides the checks: battery for every type, temperature
 * and humidity for the air-comfort and air-quality types, and moisture and nutrient for soil
 * sensors, plus horticulture stage and temperature-humidity index when the reading asks for them.
 * Readings arrive from the sensor repository after listen registers this watcher, or in bulk from
 * refresh, and push messages enter through createRemoteNotification.
 */
package com.dortario.airqualityapp.generalhome.notification;

import androidx.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.climate.THI;
import com.dortario.airqualityapp.generalhome.data.climate.Threshold;
import com.dortario.airqualityapp.generalhome.data.inapppurchase.InAppPurchaseData;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.news.NewsRemote;
import com.dortario.airqualityapp.generalhome.data.news.NewsType;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseDataSource;
import com.dortario.airqualityapp.generalhome.data.source.InAppPurchaseRepository;
import com.dortario.airqualityapp.generalhome.data.source.NewsRepository;
import com.dortario.airqualityapp.generalhome.data.source.SensorDataSource;
import com.dortario.airqualityapp.generalhome.data.source.SensorRepository;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureManager;
import com.dortario.airqualityapp.generalhome.horticulture.HorticultureViewFormatter;
import com.dortario.airqualityapp.generalhome.news.model.NewsItem;
import com.dortario.airqualityapp.generalhome.news.model.NewsItemFactory;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.util.observable.Subject;

import java.util.List;
import java.util.Map;

public class NewsManager implements Subject.Watcher<SensorData> {

    private final SensorRepository mSensorRepository;
    private final NewsRepository mRepository;
    private final LocalNotification mNotifier;
    private final AppSettings mAppSettings;
    private final HorticultureManager mHorticultureManager;
    private final InAppPurchaseRepository mInAppPurchaseRepository;

    /**
     * Set by the first full getInstance call; the no-argument getInstance returns null until then.
     */
    private static NewsManager mInstance;

    public static NewsManager getInstance(SensorRepository sensorRepository,
                                          NewsRepository repository,
                                          LocalNotification notifier,
                                          AppSettings settings,
                                          HorticultureManager horticultureManager,
                                          InAppPurchaseRepository repositoryInAppPurchase
                                          ) {
        // Once the instance exists, the arguments of later calls are ignored.
        if (mInstance == null) {
            mInstance = new NewsManager(sensorRepository, repository, notifier, settings, horticultureManager, repositoryInAppPurchase);
        }
        return mInstance;
    }

    public static NewsManager getInstance() {
        return mInstance;
    }

    private NewsManager(SensorRepository sensorRepository,
                        NewsRepository repository,
                        LocalNotification notifier,
                        AppSettings appSettings,
                        HorticultureManager horticultureManager,
                        InAppPurchaseRepository inAppPurchaseData) {
        mSensorRepository = Preconditions.checkNotNull(sensorRepository);
        mRepository = Preconditions.checkNotNull(repository);
        mNotifier = Preconditions.checkNotNull(notifier);
        mAppSettings = Preconditions.checkNotNull(appSettings);
        mHorticultureManager = Preconditions.checkNotNull(horticultureManager);
        mInAppPurchaseRepository = Preconditions.checkNotNull(inAppPurchaseData);
        AirComfortApplication.logDiffSinceStart("NewsManager");
    }

    @Override
    public void update(Subject subject, SensorData d) {
        // A null reading from the subject is ignored; refresh does not make this check.
        if(d == null) return;
        manageNotification(d);
    }


    private void manageNotification(SensorData d) {
        verifyBattery(d);
        // AIR_QUALITY goes through every check AIR_COMFORT_TI does, plus the CO2 and VOC checks.
        if(d.getDeviceType() == DeviceType.AIR_COMFORT_TI || d.getDeviceType() == DeviceType.AIR_QUALITY) {
            verifyTemperature(d);
            verifyHumidity(d);
            if (d.getDeviceType() == DeviceType.AIR_QUALITY) {
                verifyCo2(d);
                verifyVoc(d);
            }
        } else  if(d.getDeviceType() == DeviceType.SOIL_QUALITY) {
            verifyMoisture(d);
            verifyNutrient(d);
        }

        // Horticulture and THI checks run for every device type, gated only by flags on the
        // reading.
        if (isHorticultureDisplayReady(d)) {
            verifyHorticultureStage(d);
        }

        if(d.isShowThi()) {
            verifyThi(d);
        }
    }

    private boolean isHorticultureDisplayReady(SensorData d) {
        if(d == null) return false;
        // A plant id of 0 or a disabled horticulture display both skip the stage check.
        return d.getPlantId() != 0 && d.isShowHorticulture();
    }

    private void verifyHorticultureStage(SensorData d) {
        HorticultureViewFormatter formatter = new HorticultureViewFormatter(mHorticultureManager, d);
        // News and notification are produced only while the formatter reports being within two
        // days. The enabled flag passed is always true here, because the display-ready check
        // already required it.
        if(formatter.isWithinTwoDays()) {
            createNews(d, formatter.getHorticultureNewsType());
            createNotification(d, formatter.getHorticultureNewsType(), d.isShowHorticulture());
        }
    }

    private void verifyThi(final SensorData d) {
        // Index and threshold are computed before the purchase lookup, whose callback uses these
        // captured values.
        final float thi = THI.calculateTHI(d.getTemperature(), d.getHumidity());
        final Threshold t = d.getThiThreshold();
        mInAppPurchaseRepository.getInAppPurchases(new InAppPurchaseDataSource.OnLoadInAppPurchaseCallback() {
            @Override
            public void onInAppPurchaseLoaded(Map<String, InAppPurchaseData> inAppPurchaseDataMap) {
                // if thi was in free trial or subscribed, it can be still shown based on the time now
                boolean purchased = inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.01").isThiPurchased()
                        || inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.00").isThiPurchased()
                        || inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.05").isThiPurchased()
                        || inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.03").isThiPurchased()
                        || inAppPurchaseDataMap.get("com.dortario.airqualityapp.generalhome.thi.sub.01").isThiPurchased();

                // here remove THI news because it can be shown even on a free trial
                removeThiNews(d);

                // Earlier THI news has already been removed above, so when nothing is purchased
                // and no trial time remains, the device ends up with no THI news at all.
                if ((!purchased) && (mAppSettings.getLongRemaining() <= 0)) {
                    return; // free trial has ended so no need to process below
                }

                // Bands are tested from the top down, so each index lands in one band: 85 gives
                // type 21, 75 gives 20, 70 gives 19, and anything below 68 produces nothing.
                if (thi >= 90.0F) {
                    createNews(d, 9);
                    createNotification(d, 9, t.isEnabled());
                } else if (thi >= 80.0F) {
                    createNews(d, 21);
                    createNotification(d, 21, t.isEnabled());
                } else if (thi >= 72.0F) {
                    createNews(d, 20);
                    createNotification(d, 20, t.isEnabled());
                } else if (thi >= 68.0F) {
                    createNews(d, 19);
                    createNotification(d, 19, t.isEnabled());
                }
            }
        });
    }

    /**
     * The literal suffixes match the four types created in verifyThi, keyed as the device address
     * followed by the type number.
     */
    private void removeThiNews(SensorData d) {
        mRepository.removeNewsType(d.getAddress() + "19");
        mRepository.removeNewsType(d.getAddress() + "20");
        mRepository.removeNewsType(d.getAddress() + "21");
        mRepository.removeNewsType(d.getAddress() + "9");
    }

    private void verifyBattery(SensorData d) {
        int b = d.getBatteryLevel();

        // News is keyed by address plus type number, so address "AA" with type 9 becomes "AA9".
        // Removing first means a value that has recovered leaves no stale item.
        mRepository.removeNewsType(d.getAddress() + String.valueOf(NewsType.BATTERY_VERY_LOW));
        // A battery level below 20 raises the news, and its notification is always shown because
        // no threshold flag applies.
        if (b < 20){
            createNews(d, NewsType.BATTERY_VERY_LOW);
            createNotification(d, NewsType.BATTERY_VERY_LOW, true);
        }
    }

    private void verifyHumidity(SensorData d) {
        float humidity = d.getHumidity();
        Threshold t = d.getHumidityThreshold();

        mRepository.removeNewsType(d.getAddress() + NewsType.HUMIDITY_VERY_HIGH);
        mRepository.removeNewsType(d.getAddress() + NewsType.HUMIDITY_VERY_LOW);
        // Comparisons are strict, so a reading equal to max or min counts as in range. Only one of
        // the two news items can exist after this.
        if (humidity > t.getMax()) {
            createNews(d, NewsType.HUMIDITY_VERY_HIGH);
            createNotification(d, NewsType.HUMIDITY_VERY_HIGH, t.isEnabled());
        } else if (humidity < t.getMin()) {
            createNews(d, NewsType.HUMIDITY_VERY_LOW);
            createNotification(d, NewsType.HUMIDITY_VERY_LOW, t.isEnabled());
        }
    }

    private void verifyTemperature(SensorData d) {
        float temperature = d.getTemperature();
        Threshold t = d.getTemperatureThreshold();

        mRepository.removeNewsType(d.getAddress() + NewsType.TEMPERATURE_VERY_HIGH);
        mRepository.removeNewsType(d.getAddress() + NewsType.TEMPERATURE_VERY_LOW);
        if (temperature > t.getMax()) {
            createNews(d, NewsType.TEMPERATURE_VERY_HIGH);
            createNotification(d, NewsType.TEMPERATURE_VERY_HIGH, t.isEnabled());
        } else if (temperature < t.getMin()) {
            createNews(d, NewsType.TEMPERATURE_VERY_LOW);
            createNotification(d, NewsType.TEMPERATURE_VERY_LOW, t.isEnabled());
        }
    }

    private void verifyMoisture(SensorData d) {
        float moisture = d.getMoisture();
        Threshold t = d.getMoistureThreshold();

        mRepository.removeNewsType(d.getAddress() + NewsType.MOISTURE_VERY_HIGH);
        mRepository.removeNewsType(d.getAddress() + NewsType.MOISTURE_VERY_LOW);
        if (moisture > t.getMax()) {
            createNews(d, NewsType.MOISTURE_VERY_HIGH);
            createNotification(d, NewsType.MOISTURE_VERY_HIGH, t.isEnabled());
        } else if (moisture < t.getMin()) {
            createNews(d, NewsType.MOISTURE_VERY_LOW);
            createNotification(d, NewsType.MOISTURE_VERY_LOW, t.isEnabled());
        }
    }

    private void verifyNutrient(SensorData d) {
        float nutrient = d.getNutrient();
        Threshold n = d.getNutrientThreshold();

        mRepository.removeNewsType(d.getAddress() + NewsType.NUTRIENT_VERY_LOW);
        // Only a lower bound is checked for nutrient; the removal above still clears earlier low
        // news once the value recovers.
        if (nutrient < n.getMin()) {
            createNews(d, NewsType.NUTRIENT_VERY_LOW);
            createNotification(d, NewsType.NUTRIENT_VERY_LOW, n.isEnabled());
        }

    }

    /**
     * Saved whatever the enabled flag, so the news list shows out-of-range values even when alerts
     * are switched off.
     */
    private void createNews(SensorData d, int type) {
        NewsData n = createNewsData(d, type);
        mRepository.saveNews(n);
    }

    @NonNull
    private NewsData createNewsData(SensorData d, int type) {
        // The timestamp is the reading's last-updated time, not the time the check ran.
        return new NewsData(d.getAddress(), d.getName(), d.getLastUpdated(), type);
    }

    private void createNotification(SensorData d, int type, boolean enabled) {
        // A disabled threshold suppresses only the status-bar alert; createNews saves the news
        // item separately.
        if (!enabled) return;

        NewsData newsData = createNewsData(d, type);
        mNotifier.send(NewsItemFactory.create(newsData), d);
    }

    /**
     * Saves the pushed message as news and shows it. Passing null sensor data sends
     * LocalNotification down its title-parsing branch.
     */
    public void createRemoteNotification(String mac, String msgBody, long timeStamp) {
        NewsRemote newsRemote = new NewsRemote();
        NewsItem newsItem = new NewsItem(mac, msgBody, timeStamp, newsRemote);
        mRepository.saveNews(new NewsData(newsItem));
        mNotifier.send(newsItem, null);
    }

    public void listen() {
        // After this, each reading the sensor repository publishes reaches update.
        mSensorRepository.register(this);
    }

    public void refresh() {
        // Runs every check again for all stored sensors; when no data is available, nothing
        // changes.
        mSensorRepository.getSensors(new SensorDataSource.LoadSensorsCallback() {
            @Override
            public void onSensorsLoaded(List<SensorData> sensorData) {
                for(SensorData d : sensorData) {
                    manageNotification(d);
                }
            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    private void verifyCo2(SensorData d) {
    }

    private void verifyVoc(SensorData d) {
    }
}
