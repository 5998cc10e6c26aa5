/*
 * Starts the app as the launcher would: it asks the package manager for the launch intent, builds
 * whichever activity that intent names, and checks the screen opens on the home tab of three. It
 * also checks that selecting the Menu tab moves the pager to it.
 */
package com.dortario.airqualityapp.generalhome.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dortario.airqualityapp.generalhome.AirComfortApplication;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.dortario.airqualityapp.generalhome.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestEnvironment.setUp();
    }

    @Test
    public void launcherFromManifestShowsThreeTabsThatSwitch() throws Exception {
        // The manifest must declare AirComfortApplication as the application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AirComfortApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is resolved from the intent, not hard-coded, so the test follows
        // whatever the manifest declares.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppTestEnvironment.idleUntil(() -> true, 0);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(3, tabs.getTabCount());
        assertEquals(SectionsPagerAdapter.TAB_HOME, pager.getCurrentItem());
        tabs.getTabAt(SectionsPagerAdapter.TAB_MENU).select();
        // Selecting a tab moves the pager at once, without idling the looper.
        assertEquals(SectionsPagerAdapter.TAB_MENU, pager.getCurrentItem());
    }
}
