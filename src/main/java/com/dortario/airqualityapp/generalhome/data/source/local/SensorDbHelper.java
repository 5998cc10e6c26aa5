/*
 * Manages the app's local SQLite database of sensors, sensor readings, news, purchase rows,
 * plants, growing profiles and cities. On first open it creates every table and seeds fixed
 * purchase rows and plant data from the "mock/plants.json" asset. On a version bump it replays one
 * numbered step per version crossed. Cities for one country are imported on request from the
 * "mock/city_list.json" asset, reporting progress to a listener. Opens and closes are
 * reference-counted, so nested callers share one connection, and the connection is really closed
 * only when the last holder calls close().
 */
package com.dortario.airqualityapp.generalhome.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.Logger;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.horticulture.GrowingProfilesData;
import com.dortario.airqualityapp.generalhome.data.horticulture.HorticultureData;
import com.dortario.airqualityapp.generalhome.data.horticulture.PlantsData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.local.city.CityPersistenceContract;
import com.dortario.airqualityapp.generalhome.data.source.local.sensor.SensorDataPersistenceContract;
import com.dortario.airqualityapp.generalhome.exceptions.SensorNotInDatabaseRuntimeException;
import com.dortario.airqualityapp.generalhome.util.JsonReaderUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SensorDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DbHelper";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 21;
    private static final String DATABASE_NAME = "SensorDB";

    /**
     * Count of outstanding getReadableDatabase/getWritableDatabase calls not yet matched by
     * close(); it is per helper instance, so the counting only works if callers share the
     * singleton.
     */
    private AtomicInteger dbInstanceCount = new AtomicInteger(0);
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static SensorDbHelper mInstance = null;
    /**
     * Full text of the city asset, kept only on the pre-KitKat import path, which loads the whole
     * file into memory.
     */
    static private String OpenWeatherCityJSON = "";
    static private String plantJSONv1 = "";
    static private String plantJSONv2 = "";

    private static final String NOT_NULL = " NOT NULL";
    private static final String NOTIF_DEFAULT = " DEFAULT 1 ";
    private static final String MIN_DEFAULT = " DEFAULT 15 ";
    private static final String MAX_DEFAULT = " DEFAULT 96 ";
    private static final String MOISTURE_MAX_DEFAULT = " DEFAULT 70 ";
    private static final String NUTRIENT_MAX_DEFAULT = " DEFAULT 10000 ";
    private static final String NUTRIENT_MIN_DEFAULT = " DEFAULT 0 ";
    private static final String UNIQUE = " UNIQUE";
    private static final String COMMA_SEP = ",";
    private static final String START = " (";
    private static final String END = " )";
    private static final String INT_TYPE = " INTEGER";
    private static final String FLOAT_TYPE = " REAL";
    private static final String TEXT_TYPE = " TEXT";
    private static final String BOOLEAN_TYPE = " INTEGER";

    private static final String SQL_CREATE_DATA_ENTRIES =
            "CREATE TABLE IF NOT EXISTS SensorData (id INTEGER PRIMARY KEY,sensorid TEXT,idtimestamp TEXT UNIQUE NOT NULL,timestamp INTEGER,value1 INTEGER,value2 INTEGER,value3 INTEGER,value4 INTEGER,value5 INTEGER,value6 INTEGER,value7 INTEGER,value8 INTEGER,sync INTEGER )";

    private static final String SQL_CREATE_SENSOR_ENTRIES =
            "CREATE TABLE IF NOT EXISTS tktsensor (_id INTEGER PRIMARY KEY,name TEXT,address TEXT UNIQUE NOT NULL,type INTEGER NOT NULL,battery_level INTEGER,period INTEGER,resetTimestamp INTEGER,fw_version TEXT,data1 REAL,data2 REAL,data3 INTEGER,data4 INTEGER,data5 REAL,data6 REAL,data7 REAL,data8 REAL,datecreated INTEGER,lastupdated INTEGER,lastdownloaded INTEGER,temp_min INTEGER DEFAULT 22 ,temp_max INTEGER DEFAULT 28 ,hum_min INTEGER DEFAULT 35 ,hum_max INTEGER DEFAULT 65 ,moist_min INTEGER DEFAULT 0 ,moist_max INTEGER DEFAULT 70 ,nutrient_min INTEGER DEFAULT 0 ,nutrient_max INTEGER DEFAULT 10000 ,lux_min INTEGER DEFAULT 15 ,lux_max INTEGER DEFAULT 96 ,temp_notif INTEGER DEFAULT 1 ,hum_notif INTEGER DEFAULT 1 ,moist_notif INTEGER DEFAULT 0 ,nutrient_notif INTEGER DEFAULT 0 ,lux_notif INTEGER DEFAULT 0 ,groupid INTEGER DEFAULT 0 ,icon TEXT NOT NULL DEFAULT '' ,upgradeable INTEGER DEFAULT 1 ,show_thi INTEGER DEFAULT 0 ,thi_notif INTEGER DEFAULT 0 ,show_horticulture INTEGER DEFAULT 0 ,plant_id INTEGER DEFAULT 0 ,start_date INTEGER DEFAULT 0 ,current_stage_order INTEGER DEFAULT 0 ,offset_day INTEGER DEFAULT 0 ,user_notif_email INTEGER DEFAULT 0  )";

    private static final String SQL_CREATE_NEWS_ENTRIES =
            "CREATE TABLE IF NOT EXISTS news (_id INTEGER PRIMARY KEY,address TEXT,name TEXT,timestamp INTEGER,news_type INTEGER,address_news_type UNIQUE NOT NULL )";

    private static final String SQL_CREATE_IN_APP_PURCHASE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS in_app_purchase (id INTEGER PRIMARY KEY,product TEXT,is_purchased INTEGER,package_name TEXT,order_id TEXT,product_id TEXT,developer_payload TEXT,purchase_time INTEGER,purchase_state,purchase_token )";

    private static final String SQL_CREATE_CREATE_PLANT_ENTRIES =
            "CREATE TABLE IF NOT EXISTS plants (id INTEGER PRIMARY KEY,name TEXT )";

    private static final String SQL_CREATE_GROWING_PROFILE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS growing_profiles (id INTEGER PRIMARY KEY,stage TEXT,days INTEGER,minimum_temperature INTEGER,maximum_temperature INTEGER,minimum_humidity INTEGER,maximum_humidity INTEGER,plant_id INTEGER,stage_order INTEGER )";

    private static final String SQL_CREATE_CITY_ENTRIES =
            "CREATE TABLE IF NOT EXISTS city (id INTEGER PRIMARY KEY,city_id INTEGER,name TEXT,country_code TEXT,longitude REAL,latitude REAL )";

    private Context mContext = null;

    /**
     * The context is kept because seeding and city import read assets through it after
     * construction.
     */
    public SensorDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        AirComfortApplication.logDiffSinceStart("SensorDbHelper");
    }

    /**
     * Synchronized so two threads cannot each create a helper; the context from the first call is
     * the one kept, and later contexts are ignored.
     */
    public synchronized static SensorDbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SensorDbHelper(context);
        }
        return mInstance;
    }

    /**
     * Runs only for a brand-new database, instead of onUpgrade, so it must produce the same end
     * state as running every upgrade step. The full CREATE statements already contain every column
     * the ALTER steps add, and the sensor table starts empty, so the device-type migrations have
     * nothing to do here. Plant tables must exist and be filled before loadGrowingProfileV2
     * updates their rows.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createSensorEntires(db);
        createDataEntries(db);
        createNewsEntries(db);
        createInAppPurchaseEntries(db);
        createPlantsAndGrowingProfilesEntries(db);
        loadGrowingProfileV2(db);
        createThiFreeTrial(db);
        createInAppPurchaseSubscriptionEntries(db);
        createInAppPurchaseSubscriptionEntries2(db);
    }

    private void createSensorEntires(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SENSOR_ENTRIES);
    }

    private void createDataEntries(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_DATA_ENTRIES);
    }

    private void createNewsEntries(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NEWS_ENTRIES);
    }

    /**
     * Creates the purchase table, then inserts one unpurchased row for a product identifier.
     * is_purchased false is stored as 0, and the purchase fields start empty or zero until a
     * purchase fills them.
     */
    private void createInAppPurchaseEntries(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_IN_APP_PURCHASE_ENTRIES);
        ContentValues values = new ContentValues();
        values.put("product", "com.dortario.airqualityapp.generalhome.thi.01");
        values.put("is_purchased", false);
        values.put("package_name", "");
        values.put("order_id", "");
        values.put("product_id", "");
        values.put("developer_payload", "");
        values.put("purchase_time", 0);
        values.put("purchase_state", 0);
        values.put("purchase_token", "");
        db.insertWithOnConflict(
                "in_app_purchase",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Seeds one more unpurchased subscription row, with the product identifier copied into
     * product_id. It runs on create and as the version 18 upgrade step.
     */
    private void createInAppPurchaseSubscriptionEntries2(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("product", "com.dortario.airqualityapp.generalhome.thi.sub.01");
        values.put("is_purchased", false);
        values.put("package_name", "");
        values.put("order_id", "");
        values.put("product_id", "com.dortario.airqualityapp.generalhome.thi.sub.01");
        values.put("developer_payload", "");
        values.put("purchase_time", 0);
        values.put("purchase_state", 0);
        values.put("purchase_token", "");
        db.insertWithOnConflict(
                "in_app_purchase",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Seeds three unpurchased subscription rows in turn, each with product_id equal to its
     * product. It runs on create and as the version 17 upgrade step.
     */
    private void createInAppPurchaseSubscriptionEntries(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("product", "com.dortario.airqualityapp.generalhome.thi.sub.03");
        values.put("is_purchased", false);
        values.put("package_name", "");
        values.put("order_id", "");
        values.put("product_id", "com.dortario.airqualityapp.generalhome.thi.sub.03");
        values.put("developer_payload", "");
        values.put("purchase_time", 0);
        values.put("purchase_state", 0);
        values.put("purchase_token", "");
        db.insertWithOnConflict(
                "in_app_purchase",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        ContentValues values2 = new ContentValues();
        values2.put("product", "com.dortario.airqualityapp.generalhome.thi.sub.05");
        values2.put("is_purchased", false);
        values2.put("package_name", "");
        values2.put("order_id", "");
        values2.put("product_id", "com.dortario.airqualityapp.generalhome.thi.sub.05");
        values2.put("developer_payload", "");
        values2.put("purchase_time", 0);
        values2.put("purchase_state", 0);
        values2.put("purchase_token", "");
        db.insertWithOnConflict(
                "in_app_purchase",
                null,
                values2,
                SQLiteDatabase.CONFLICT_REPLACE
        );

        ContentValues values3 = new ContentValues();
        values3.put("product", "com.dortario.airqualityapp.generalhome.thi.sub.00");
        values3.put("is_purchased", false);
        values3.put("package_name", "");
        values3.put("order_id", "");
        values3.put("product_id", "com.dortario.airqualityapp.generalhome.thi.sub.00");
        values3.put("developer_payload", "");
        values3.put("purchase_time", 0);
        values3.put("purchase_state", 0);
        values3.put("purchase_token", "");
        db.insertWithOnConflict(
                "in_app_purchase",
                null,
                values3,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Both tables must exist before the seed import below inserts into them.
     */
    private void createPlantsAndGrowingProfilesEntries(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_CREATE_PLANT_ENTRIES);
        db.execSQL(SQL_CREATE_GROWING_PROFILE_ENTRIES);
        loadAndParseMockPlantsToDatabase(db);
    }

    /**
     * Parses the whole plant asset with Gson, then inserts each plant followed by each of its
     * growing profiles. Rows go in through the passed database, so the work joins the transaction
     * that onCreate or onUpgrade runs in.
     */
    private void loadAndParseMockPlantsToDatabase(SQLiteDatabase db) {
        plantJSONv1 = JsonReaderUtils.startReadAndImport(mContext, "mock/plants.json");
        HorticultureData root = new Gson().fromJson(plantJSONv1, HorticultureData.class);
        for(PlantsData plantData : root.getPlants()) {
            db.insert("plants", null, plantData.asContentValues());
            for(GrowingProfilesData profileData : plantData.getGrowingProfileData()) {
                db.insert("growing_profiles", null, profileData.asContentValues());
            }
        }
    }

    /**
     * Progress callbacks for the city import. onUpdate receives a 1-based record index and a
     * total, and onFinish is called once after the import ends.
     */
    public interface CitiesCreationListener {
        void onUpdate(int current, int max);

        void onFinish();
    }

    /**
     * Streams the city array one object at a time instead of loading it whole. Each object must
     * list its keys in the order id, name, country, coord, with lon before lat inside coord. Any
     * other layout makes a reader call throw; the catch below logs it and ends the import, keeping
     * the rows already written. A missing leading key leaves its default (id -1, empty strings,
     * coordinates 0).
     */
    private void startStreamAndImportCities(Context context, String countryCode, CitiesCreationListener listener) throws IOException {
        JsonReader reader = null;
        try {
            InputStream in_s = context.getAssets().open("mock/city_list.json");
            reader = new JsonReader(new InputStreamReader(in_s, "UTF-8"));
            reader.beginArray();
            int count = 0;
            while (reader.hasNext()) {
                if(listener != null) {
                    // The total passed here is a fixed constant, not a count taken from the file.
                    listener.onUpdate(count + 1, 209579);
                }
                int id = -1;
                double lon = 0;
                double lat = 0;
                String name = "";
                String country = "";

                reader.beginObject();
                String crtName = reader.nextName();
                if(crtName.equals("id")) {
                    id = reader.nextInt();
                    crtName = reader.nextName();
                }

                if(crtName.equals("name")) {
                    name = reader.nextString();
                    crtName = reader.nextName();
                }

                if(crtName.equals("country")) {
                    country = reader.nextString();
                    crtName = reader.nextName();
                }

                if(crtName.equals("coord")) {
                    reader.beginObject();
                    crtName = reader.nextName();
                    if(crtName.equals("lon")) {
                        lon = reader.nextDouble();
                        crtName = reader.nextName();
                    }

                    if(crtName.equals("lat")) {
                        lat = reader.nextDouble();
                    }
                    reader.endObject();
                }
                reader.endObject();
                // count is incremented only after the object is fully consumed, so the next
                // onUpdate reports index count + 1.
                count++;
                City city = new City(id, name, country, lon, lat);
                if(city.getCountryCode().equals(countryCode)) {
                    // Each matching city takes and releases its own reference. The caller already
                    // holds one, so the count never reaches zero here and the connection stays
                    // open. Traced from the public createCityEntries: 1 after its open, 2 after
                    // the readable open, 3 here, back to 2 at close(), then 1 and 0 as the callers
                    // close.
                    getWritableDatabase().insert("city", null, city.asContentValues());
                    close();
                }

            }
            reader.endArray();
        } catch (Exception ex) {
            Logger.e("JSON STREAM", ex.toString());
        } finally {
            if(reader != null) {
                reader.close();
            }
        }

    }

    /**
     * Imports a country's cities only when the city table has no row with that country_code, so
     * each country is loaded from the asset at most once. A failed import that wrote some rows is
     * not retried, because the query then finds them.
     */
    private void createCityEntries(SQLiteDatabase db, String countryCode, CitiesCreationListener listener) {
        db.execSQL(SQL_CREATE_CITY_ENTRIES);
        String[] cityProjection = CityPersistenceContract.getAllKeys();
        String filterWhere = "country_code = ?";
        String[] selectionArg = {countryCode};
        // Takes a counted reference that the close() in the finally block releases.
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("city", cityProjection, filterWhere, selectionArg, null, null, null);
            if(cursor == null || cursor.getCount() == 0) {
                loadAndParseCityToDatabase(db, countryCode, listener);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            // Matches the getReadableDatabase above. It does not release the reference of the
            // caller that passed db in.
            close();
        }
    }

    /**
     * From KitKat on, the streaming import is used, and it writes through getWritableDatabase
     * rather than db. Older versions parse the whole asset into an array and insert through db,
     * reporting progress against the array length. Both paths call onFinish exactly once after
     * their loop, even when the streaming import stopped early.
     */
    private void loadAndParseCityToDatabase(SQLiteDatabase db, String countryCode, CitiesCreationListener listener) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                startStreamAndImportCities(mContext, countryCode, listener);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(listener != null) {
                listener.onFinish();
            }
            return;
        }

        OpenWeatherCityJSON = JsonReaderUtils.startReadAndImport(mContext, "mock/city_list.json");
        City[] cities = new Gson().fromJson(OpenWeatherCityJSON, City[].class);
        int len = cities.length;
        for(int i = 0 ; i < len; i++) {
            if(listener != null) {
                listener.onUpdate(i+1, len);
            }
            City city = cities[i];
            if(city.getCountryCode().equals(countryCode)) {
                db.insert("city", null, city.asContentValues());
            }
        }
        if(listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Reads the plant asset again and overwrites selected columns of already-stored growing
     * profiles, matched by id. It therefore needs the rows that loadAndParseMockPlantsToDatabase
     * inserted.
     */
    private void loadGrowingProfileV2(SQLiteDatabase db) {
        plantJSONv2 = JsonReaderUtils.startReadAndImport(mContext, "mock/plants.json");
        HorticultureData root = new Gson().fromJson(plantJSONv2, HorticultureData.class);
        for(PlantsData plantData : root.getPlants()) {
            //update growing profile day, temperature and humidity values.
            updateGrowingProfile(db, plantData);
        }
    }

    /**
     * A profile whose id is not in the table updates zero rows and is skipped silently. An
     * exception is printed and the loop moves on to the next profile.
     */
    private void updateGrowingProfile(SQLiteDatabase db, PlantsData plantData) {
        for(GrowingProfilesData profileData : plantData.getGrowingProfileData()) {
            int single_id = profileData.getId();
            ContentValues values = profileData.contentForUpdateRemainingDaysMinMaxTempHum();
            String filter = "id = ?";
            String[] args = {String.valueOf(single_id)};
            try {
                db.update("growing_profiles", values, filter, args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each step number is the version being left, so the loop runs oldVersion up to newVersion - 1
     * in order. For example, going from 10 to 21 runs steps 10 through 20: free trial row, soil
     * columns, type migration, nothing for 13 and 14, email column, type migration, the two
     * subscription seeds, and nothing for 19 and 20. A runtime exception in any step ends the
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.d(TAG, "Upgrading database from v" + oldVersion + " to v" + newVersion);
        for(int currentVersion = oldVersion ; currentVersion < newVersion ; currentVersion++) {
            updateSchema(db, currentVersion);
        }
    }

    /**
     * The empty override replaces the helper's default downgrade handling, which throws. Opening
     * an older schema version therefore leaves all tables and data as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each case must run at most once per database, because adding a column that already exists
     * makes SQLite raise an error. Versions without a case (1, 2, 13, 14, 19, 20 and later) change
     * nothing.
     */
    private void updateSchema(SQLiteDatabase db, int version) {
        Logger.d(TAG, "Update schema");
        switch (version) {
            case 3:
                addUpgradeableColumn(db); break;
            case 4:
                addShowThiColumn(db); break;
            case 5:
                addThiNotificationColumn(db); break;
            case 6:
                createInAppPurchaseEntries(db); break;
            // Step 7 creates and seeds the plant tables. Step 9 then depends on those rows
            // existing when it updates them.
            case 7:
                createPlantsAndGrowingProfilesEntries(db);
                addHorticultureColumnsOnTktSensorTable(db);
                break;
            case 8:
                migrateAllSensorsWithNewDeviceTypeId(db); break;
            case 9:
                loadGrowingProfileV2(db); break;
            case 10:
                createThiFreeTrial(db); break;
            case 11:
                addSoilQualtiyColumnsOnTktSensorTable(db);
                addSoilQualtiyColumnsOnSensorDataTable(db);
                break;
            case 12:
                migrateAllSensorsWithNewDeviceTypeId(db);
                break;
            case 15:
                addUserNotifEmailColumnOnSensorDataTable(db);
                break;
            case 16:
                migrateAllSensorsWithNewDeviceTypeId(db);
                break;
            case 17:
                createInAppPurchaseSubscriptionEntries(db);
                break;
            case 18:
                createInAppPurchaseSubscriptionEntries2(db);
                break;
        }
    }

    private void addUserNotifEmailColumnOnSensorDataTable(SQLiteDatabase db) {
        String addColumnQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "user_notif_email");
        db.execSQL(addColumnQuery);
    }

    private void addUpgradeableColumn(SQLiteDatabase db) {
        String updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 1",
                "tktsensor", "upgradeable");
        db.execSQL(updateQuery);
    }

    private void addShowThiColumn(SQLiteDatabase db) {
        String updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "show_thi");
        db.execSQL(updateQuery);
    }

    private void addThiNotificationColumn(SQLiteDatabase db) {
        String updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "thi_notif");
        db.execSQL(updateQuery);
    }

    private void addHorticultureColumnsOnTktSensorTable(SQLiteDatabase db) {
        String updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "show_horticulture");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "plant_id");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "start_date");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "current_stage_order");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "offset_day");
        db.execSQL(updateQuery);
    }

    private void addSoilQualtiyColumnsOnTktSensorTable(SQLiteDatabase db) {
        String updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "tktsensor", "data5");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "tktsensor", "data6");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "tktsensor", "data7");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "tktsensor", "data8");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0 ",
                "tktsensor", "moist_min");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 70 ",
                "tktsensor", "moist_max");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0 ",
                "tktsensor", "nutrient_min");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 10000 ",
                "tktsensor", "nutrient_max");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0 ",
                "tktsensor", "lux_min");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 96 ",
                "tktsensor", "lux_max");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "moist_notif");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "nutrient_notif");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s INTEGER DEFAULT 0",
                "tktsensor", "lux_notif");
        db.execSQL(updateQuery);
    }

    private void addSoilQualtiyColumnsOnSensorDataTable(SQLiteDatabase db) {
        String updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "SensorData", "value5");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "SensorData", "value6");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "SensorData", "value7");
        db.execSQL(updateQuery);
        updateQuery = String.format("ALTER TABLE %s ADD COLUMN %s REAL DEFAULT 0",
                "SensorData", "value8");
        db.execSQL(updateQuery);
    }

    /**
     * Reads every sensor into memory and closes the cursor before writing, so no update runs while
     * the cursor is still open over the same table.
     */
    private void migrateAllSensorsWithNewDeviceTypeId(SQLiteDatabase db) {
        List<SensorData> sensorDataList = new ArrayList<>();
        String[] projection = SensorDataPersistenceContract.getAllKeys();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "tktsensor",
                    projection,
                    null,
                    null,
                    null,
                    null,
                    "datecreated DESC"
            );

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    SensorData sData = new SensorData(cursor, true);
                    sensorDataList.add(sData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(!sensorDataList.isEmpty()) {
            for (SensorData sData : sensorDataList) {
                updateSensorsWithNewDeviceTypeId(sData, db);
            }
        }
    }

    /**
     * The row is matched by address, which is UNIQUE in tktsensor. If no row is updated, including
     * when the update throws, this raises SensorNotInDatabaseRuntimeException, which propagates
     * out of onUpgrade and aborts the upgrade.
     */
    private void updateSensorsWithNewDeviceTypeId(SensorData sensorData, SQLiteDatabase db) {
        ContentValues values = setNewDeviceTypeIdValues(sensorData);
        String filter = "address = ?";
        String[] args = {sensorData.getAddress()};
        int rows_affected = 0;
        try {
            rows_affected = db.update("tktsensor", values, filter, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rows_affected <= 0) {
            throw new SensorNotInDatabaseRuntimeException(sensorData.getAddress());
        }
    }

    /**
     * Maps each recognised old device type id to its current id; SOIL_QUALITY is written back
     * unchanged. Any other type produces a ContentValues with no "type" entry.
     */
    private ContentValues setNewDeviceTypeIdValues(SensorData sensorData) {
        ContentValues values = new ContentValues();
        if(sensorData.getDeviceTypeId() == DeviceType.OLD_AIR_COMFORT_TI.getDeviceTypeId()) {
            values.put("type", DeviceType.AIR_COMFORT_TI.getDeviceTypeId());
        } else if(sensorData.getDeviceTypeId() == DeviceType.OLD_AIR_QUALITY.getDeviceTypeId()) {
            values.put("type", DeviceType.AIR_QUALITY.getDeviceTypeId());
        } else if(sensorData.getDeviceTypeId() == DeviceType.SOIL_QUALITY.getDeviceTypeId()) {
            values.put("type", DeviceType.SOIL_QUALITY.getDeviceTypeId());
        }
        return values;
    }


    /**
     * Seeds the unpurchased free-trial row. It runs on create and as the version 10 upgrade step.
     */
    private void createThiFreeTrial(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("product", "com.dortario.airqualityapp.generalhome.thi_free_trial.01");
        values.put("is_purchased", false);
        values.put("package_name", "");
        values.put("order_id", "");
        values.put("product_id", "");
        values.put("developer_payload", "");
        values.put("purchase_time", 0);
        values.put("purchase_state", 0);
        values.put("purchase_token", "");
        db.insertWithOnConflict(
                "in_app_purchase",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Every call raises the reference count and must be paired with exactly one close(). The
     * underlying helper still hands back its cached database while it is open.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        dbInstanceCount.incrementAndGet();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        dbInstanceCount.incrementAndGet();
        return super.getReadableDatabase();
    }

    /**
     * The real close happens only when this call brings the count to exactly zero. An unmatched
     * extra close() takes the count below zero without closing again.
     */
    @Override
    public synchronized void close() {
        if(dbInstanceCount.decrementAndGet() == 0) {
            super.close();
        }
    }

    /**
     * Same release as close(), but it reports whether no references remain. It returns true when
     * this call reached zero or the count was already exhausted.
     */
    public synchronized boolean closeWithResult() {
        int value = dbInstanceCount.decrementAndGet();
        if(value == 0) {
            super.close();
        }
        return value <= 0;
    }

    /**
     * Holds a writable reference for the whole import so that the inner open/close pairs never
     * drop the count to zero mid-import. The import runs synchronously on the calling thread,
     * which is also where the listener is called.
     */
    public void createCityEntries(String countryCode, CitiesCreationListener listener) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        createCityEntries(sqLiteDatabase, countryCode, listener);
        close();
    }
}
