/*
 * Walks the App settings city chooser screen by screen under Robolectric, building each activity
 * from the intent the previous one started and checking that intent's target and extras. Rows are
 * tapped only after row lays the RecyclerView out at 1080 by 1920 so that its children exist. The
 * final return to settings waits until AppSettings holds the fetched weather and air quality for
 * the chosen city. Two smaller tests check that the continent filter narrows and restores the
 * list, and that importing one country's cities twice leaves a single set.
 */
package com.dortario.airqualityapp.generalhome.cityselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.cityselection.city.CitySelectionActivity;
import com.dortario.airqualityapp.generalhome.cityselection.continent.ContinentSelectionActivity;
import com.dortario.airqualityapp.generalhome.cityselection.country.CountrySelectionActivity;
import com.dortario.airqualityapp.generalhome.data.city.City;
import com.dortario.airqualityapp.generalhome.data.source.CitySource;
import com.dortario.airqualityapp.generalhome.menusettings.MenuSettingsActivity;
import com.dortario.airqualityapp.generalhome.util.AppSettings;
import com.dortario.airqualityapp.generalhome.weather.data.openweather.OutsideWeather;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * App settings "Select city" → continent → country (cities imported from the asset list) →
 * city → back to App settings, which stores the place and fetches its weather and air quality
 * from the hosts stand-in.
 */
@RunWith(AppTestRunner.class)
public class CitySelectionTest {

    private Application mApp;
    private AppSettings mAppSettings;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        mAppSettings = Injection.provideAppSettings(mApp);
    }

    @Test
    public void choosingBerlinStoresThePlaceAndItsWeatherAndAirQuality() {
        // setup runs the activity through create, start and resume, so its views are ready to
        // click.
        MenuSettingsActivity settings = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        settings.findViewById(R.id.cv_city).performClick();
        Intent next = startedFrom(settings, ContinentSelectionActivity.class);

        ContinentSelectionActivity continents =
                Robolectric.buildActivity(ContinentSelectionActivity.class, next).setup().get();
        tapRow(continents.findViewById(R.id.recycler_selections), "Europe");
        next = startedFrom(continents, CountrySelectionActivity.class);
        // The continent is passed on as a code, not as the row text.
        assertEquals("EU", next.getStringExtra("CONTINENT_CODE"));

        CountrySelectionActivity countries =
                Robolectric.buildActivity(CountrySelectionActivity.class, next).setup().get();
        ((EditText) countries.findViewById(R.id.et_country_selections)).setText("Germany");
        tapRow(countries.findViewById(R.id.recycler_country_selections), "Germany, Federal Republic of");
        // The next activity is started after the click, not within it, so the test idles until one
        // has been recorded.
        AppTestEnvironment.idleUntil(() -> shadowOf(countries).peekNextStartedActivity() != null, 20000);
        next = startedFrom(countries, CitySelectionActivity.class);
        assertEquals("DE", next.getStringExtra("COUNTRY_CODE"));

        CitySelectionActivity cities = Robolectric.buildActivity(CitySelectionActivity.class, next).setup().get();
        RecyclerView cityList = cities.findViewById(R.id.recycler_selections);
        // Four cities for DE, the same count the import test expects.
        assertEquals(4, cityList.getAdapter().getItemCount());
        tapRow(cityList, "Berlin");
        next = startedFrom(cities, MenuSettingsActivity.class);
        // CLEAR_TOP sends the user back to the existing settings screen instead of stacking
        // another copy.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        MenuSettingsActivity back = Robolectric.buildActivity(MenuSettingsActivity.class, next).setup().get();
        // Waits until both fetches have landed: a non-zero AQI and available outside weather.
        AppTestEnvironment.idleUntil(() -> mAppSettings.getOzone().getData().getAqi() != 0
                && !mAppSettings.isOutsideWeatherNotAvailable(), 20000);
        OutsideWeather weather = mAppSettings.getOutsideWeather();
        assertEquals("Berlin", weather.getName());
        assertEquals("DE", weather.getSys().getCountry());
        // Berlin's coordinates in the asset city list.
        assertEquals(52.52437, weather.getCoord().getLat(), 0.0001);
        assertEquals(13.41053, weather.getCoord().getLon(), 0.0001);
        // Berlin's reading at the stand-in: 12 °C (in Kelvin), 71 %, AQI 28.
        assertEquals(285.15, weather.getMain().getTemp(), 0.01);
        assertEquals(71, weather.getMain().getHumidity(), 0.01);
        assertEquals(28, mAppSettings.getOzone().getData().getAqi());
        // The settings label combines the city name and country code.
        assertEquals("Berlin, DE", ((TextView) back.findViewById(R.id.cv_city_label)).getText().toString());
    }

    @Test
    public void continentFilterNarrowsAndWidensAgain() {
        ContinentSelectionActivity continents =
                Robolectric.buildActivity(ContinentSelectionActivity.class).setup().get();
        RecyclerView list = continents.findViewById(R.id.recycler_selections);
        EditText filter = continents.findViewById(R.id.et_selections);

        filter.setText("eur");
        // Lowercase "eur" still matches the row "Europe", leaving one of the seven continents.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(row(list, "Europe"));
        filter.setText("");
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void citiesOfACountryAreImportedOnce() {
        // The second import with the same country code adds nothing, so four cities remain.
        Injection.provideSensorDbHelper(mApp).createCityEntries("DE", null);
        Injection.provideSensorDbHelper(mApp).createCityEntries("DE", null);

        List<City> stored = allCities();
        assertEquals(4, stored.size());
        for (City city : stored) {
            assertEquals("DE", city.getCountryCode());
        }
    }

    private static Intent startedFrom(Activity activity, Class<? extends Activity> expected) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lays the list out as the screen would and taps the row showing the text. */
    private static void tapRow(RecyclerView list, String text) {
        View label = row(list, text);
        assertNotNull(text, label);
        label.performClick();
    }

    private static View row(RecyclerView list, String text) {
        // Exact measure specs force a full-size layout so the adapter binds rows into child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.selection_label);
            // Children without the label id are skipped, and contentEquals compares the
            // CharSequence text directly.
            if (label != null && text.contentEquals(label.getText())) {
                return label;
            }
        }
        // Null when no laid-out row shows the text; tapRow then fails with that text as the
        // message.
        return null;
    }

    private List<City> allCities() {
        final List<City> cities = new ArrayList<>();
        // The list is returned as soon as getAllCities returns, so it holds only cities delivered
        // by then; onDataNotAvailable leaves it empty.
        Injection.provideCityRepository(mApp).getAllCities(new CitySource.LoadCityCallback() {
            @Override
            public void onSuccessLoaded(List<City> loaded) {
                cities.addAll(loaded);
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
        return cities;
    }
}
