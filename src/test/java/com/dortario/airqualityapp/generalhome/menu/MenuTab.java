package com.dortario.airqualityapp.generalhome.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.dortario.airqualityapp.generalhome.AppTestEnvironment;
import com.dortario.airqualityapp.generalhome.R;
import com.dortario.airqualityapp.generalhome.main.MainActivity;
import com.dortario.airqualityapp.generalhome.main.SectionsPagerAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The Menu tab as the user reaches it: the main screen started, then its Menu tab selected.
 */
public final class MenuTab {

    private MenuTab() {
    }

    /** Starts the main screen and selects the Menu tab. */
    public static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestEnvironment.idleUntil(() -> true, 0);
        TabLayout tabs = controller.get().findViewById(R.id.tabs);
        tabs.getTabAt(SectionsPagerAdapter.TAB_MENU).select();
        AppTestEnvironment.idleUntil(() -> controller.get().findViewById(R.id.exportDatabase) != null, 5000);
        return controller;
    }

    /** Taps a view of the screen and lets the main thread run what the tap posted. */
    public static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        AppTestEnvironment.idleUntil(() -> true, 0);
    }

    /** The screen the app started last from this activity, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static MenuFragment fragment(MainActivity activity) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuFragment) {
                return (MenuFragment) f;
            }
        }
        throw new AssertionError("Menu tab not shown");
    }
}
