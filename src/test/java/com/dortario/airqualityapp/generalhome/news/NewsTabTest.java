/*
 * Drives the News tab of MainActivity through Robolectric and checks what the list, its row taps
 * and its Delete and Refresh cards do. setUp resets the environment and lowers the weather-check
 * flag, so starting MainActivity makes no weather request. News is seeded either as a stored
 * sensor whose low battery the Refresh card turns into an entry, or as NewsData saved straight
 * into the news repository. startNewsTab, newsView, list and row find the fragment's RecyclerView
 * and lay it out so rows exist. open taps the single row and returns the dialog it shows.
 * storedNews reads the database directly so that deletions are seen at the storage level.
 */
package com.dortario.airqualityapp.generalhome.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.Injection;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.ble.command.result.ImmediateReadCommandResult;
import com.dortario.airqualityapp.generalhome.ble.model.SensorDevice;
import com.dortario.airqualityapp.generalhome.ble.model.type.DeviceType;
import com.dortario.airqualityapp.generalhome.data.news.NewsData;
import com.dortario.airqualityapp.generalhome.data.sensor.SensorData;
import com.dortario.airqualityapp.generalhome.data.source.NewsDataSource;
import com.dortario.airqualityapp.generalhome.data.source.local.news.NewsLocalDataSource;
import com.dortario.airqualityapp.generalhome.info.InfoActivity;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.main.SectionsPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The News tab of the main screen lists the stored news; a sensor's entry opens its detail
 * page, other entries a dialog with "Read more" and delete; the Delete and Refresh cards.
 */
@RunWith(AppTestRunner.class)
public class NewsTabTest {

    /**
     * Used as a news entry's address; the sensor-entry test expects InfoActivity to receive a
     * SensorData with this same address.
     */
    private static final String SENSOR = "AA:BB:CC:DD:EE:01";
    /**
     * An https link used as a news entry's address; installBrowser registers a handler for exactly
     * this scheme.
     */
    private static final String LINK = "https://news.example/smog";

    private Application mApp;

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // The outside weather was checked in this foreground visit: no weather request.
        Injection.provideAppLifeCycle(mApp).setToCheckNewWeatherData(false);
    }

    /**
     * The battery level of 10 is the only reading meant to raise news, and nothing is listed until
     * Refresh is tapped.
     */
    @Test
    public void refreshTurnsALowBatteryIntoAnEntryThatOpensTheSensorsPage() {
        saveSensor(SENSOR, "Living room", 10);
        MainActivity main = startNewsTab();
        RecyclerView list = list(main);
        assertEquals(0, list.getAdapter().getItemCount());

        newsView(main).findViewById(R.id.refresh).performClick();
        // Refresh produces its entry asynchronously, so the test waits up to 5000 ms for exactly
        // one row.
        AppTestEnvironment.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        // row lays out the list first; without a layout the RecyclerView has no view holders to
        // return.
        View row = row(list, 0);
        assertTrue(((TextView) row.findViewById(R.id.news_message)).getText().toString()
                .contains("Living room"));

        row.findViewById(R.id.cardView).performClick();
        // The activity is started for a result, so the test polls peekNextStartedActivityForResult
        // until the tap's work has run.
        AppTestEnvironment.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InfoActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code lets MainActivity recognise the result when InfoActivity finishes.
        assertEquals(InfoActivity.SENSOR_INFO_IS_FINISH, started.requestCode);
        // The tapped sensor travels as a Parcelable SensorData under the extra "sensor_address",
        // not as a plain address string.
        SensorData sensor = started.intent.getParcelableExtra("sensor_address");
        assertEquals(SENSOR, sensor.getAddress());
    }

    @Test
    public void entryWithALinkOpensADialogWhoseReadMoreOpensTheLinkAndWhoseIconDeletesIt() throws Exception {
        // The name packs title and message into one string split at the first ", ". The dialog
        // shows only "Levels high, stay in", so later commas stay in the message.
        Injection.provideNewsRepository(mApp).saveNews(
                new NewsData(LINK, "Smog alert, Levels high, stay in", 1700000000L, 18));
        // Without an activity that handles ACTION_VIEW for https, Read more would have nothing to
        // start.
        installBrowser();
        MainActivity main = startNewsTab();
        RecyclerView list = list(main);

        AlertDialog dialog = open(list);
        assertEquals("Levels high, stay in",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button is Read more.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that the click's work runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(LINK), browser.getData());

        // Reopening the dialog works only because Read more left the entry in place; open requires
        // exactly one row.
        dialog = open(list);
        // The delete icon is found as the first clickable ImageView in the dialog window's view
        // tree, not by id.
        findClickableImage(dialog.getWindow().getDecorView()).performClick();
        AppTestEnvironment.idleUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        // This checks the database as well as the adapter, so a row that was only hidden from the
        // list would fail here.
        assertTrue(storedNews().isEmpty());
    }

    @Test
    public void entryWithoutALinkHasNoReadMore() {
        // The address is not an https link, which is why the dialog must not offer Read more.
        Injection.provideNewsRepository(mApp).saveNews(
                new NewsData("maintenance", "Service notice, Servers down tonight", 1700000000L, 18));
        AlertDialog dialog = open(list(startNewsTab()));

        assertEquals("Servers down tonight",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The assertion accepts INVISIBLE or GONE, so only a visible button fails.
        assertNotEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void deleteCardRemovesEveryEntry() {
        // One sensor-type entry and one link entry show that Delete removes entries of both kinds.
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(SENSOR, "Living room", 1700000000L, 1));
        Injection.provideNewsRepository(mApp).saveNews(new NewsData(LINK, "Smog alert, Stay in", 1700000001L, 18));
        MainActivity main = startNewsTab();
        RecyclerView list = list(main);
        assertEquals(2, list.getAdapter().getItemCount());

        newsView(main).findViewById(R.id.delete).performClick();
        AppTestEnvironment.idleUntil(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertTrue(storedNews().isEmpty());
    }

    private MainActivity startNewsTab() {
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(SectionsPagerAdapter.TAB_NEWS).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View newsView(MainActivity main) {
        // Scans the fragments for the NewsFragment, because its view holds the cards and the list.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return fragment.getView();
            }
        }
        // Fails the test with a clear message when no News tab fragment is attached.
        throw new AssertionError("no News tab");
    }

    private static RecyclerView list(MainActivity main) {
        return newsView(main).findViewById(R.id.news_table);
    }

    /** Lays the list out (as the screen would) and returns the row at the position. */
    private static View row(RecyclerView list, int position) {
        // The size is an exact 1080 by 1920 pixels, large enough for the one or two rows these
        // tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Null when the position has no bound row, which the assertion turns into a test failure.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    /** Taps the first row, which is not a sensor address, and returns the dialog it opens. */
    private static AlertDialog open(RecyclerView list) {
        // Waits for exactly one row, so callers must have stored a single entry.
        AppTestEnvironment.idleUntil(() -> list.getAdapter().getItemCount() == 1, 5000);
        row(list, 0).findViewById(R.id.cardView).performClick();
        // The cast holds only while the row opens an androidx AlertDialog; any other dialog type
        // fails with ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Depth-first search that returns the first ImageView with a click listener, or null when the
     * tree has none.
     */
    private static ImageView findClickableImage(View view) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findClickableImage(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void saveSensor(String address, String name, int battery) {
        ImmediateReadCommandResult sensor = new ImmediateReadCommandResult(
                SensorDevice.create(address, name, DeviceType.AIR_COMFORT_TI));
        // The same name is stored as the first name, which the expected row text "Living room"
        // relies on.
        sensor.setFirstName(name);
        sensor.setBatteryLevel(battery);
        // Within the default thresholds, so only the battery raises news.
        sensor.setTemperature(24.0f);
        sensor.setHumidity(45.0f);
        // The update time is now in Unix seconds, so the reading counts as current.
        sensor.setLastUpdated(System.currentTimeMillis() / 1000);
        Injection.provideSensorRepository(mApp).saveSensor(sensor);
    }

    /** A browser on the phone that can show https addresses. */
    private void installBrowser() throws Exception {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent with startActivity resolve only to filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        // The activity is registered before its filter, which is attached to that component.
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * The list is returned right after the call, so it holds entries only if the callback has
     * already run. onNewsDataNotAvailable leaves it empty.
     */
    private List<NewsData> storedNews() {
        final List<NewsData> news = new ArrayList<>();
        // From the database itself, not the repository's cache.
        new NewsLocalDataSource(mApp).getAllNews(new NewsDataSource.LoadNewsCallback() {
            @Override
            public void onNewsLoaded(List<NewsData> newsData) {
                news.addAll(newsData);
            }

            @Override
            public void onNewsDataNotAvailable() {
            }
        });
        return news;
    }
}
