package com.dortario.airqualityapp.generalhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.ble.SimulatedBle;
import standin.ble.SimulatedSensor;

/**
 * Starts the app as Android would, on Robolectric: the Application from the manifest, then the
 * launcher activity, with the stand-ins of stubs/ running (local hosts, simulated sensors nearby).
 * It lets the app run through its start, prints the texts on the screen of each tab and writes a
 * screenshot of each under target/screenshots.
 */
public class AppLauncher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(AppTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start {

        @Test
        public void start() throws Exception {
            AppTestEnvironment.setUp();
            SimulatedBle.addSensor(SimulatedSensor.airComfort("C4:BE:84:00:00:01"));
            SimulatedBle.addSensor(SimulatedSensor.soilQuality("C4:BE:84:00:00:02"));

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // News listening and the auto-download timer start 5 s after the Application.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

            TabLayout tabs = activity.findViewById(R.id.tabs);
            String[] names = {"sensor", "news", "menu"};
            for (int i = 0; i < tabs.getTabCount(); i++) {
                tabs.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                View root = activity.getWindow().getDecorView();
                // Drawing ends the pager's scroll to the tab, so the screenshot comes first.
                String file = screenshot(root, "main-" + names[i]);
                System.out.println("== " + activity.getClass().getSimpleName() + ", tab " + names[i]);
                printTexts(root);
                System.out.println("   screenshot: " + file);
            }
        }

        private static void printTexts(View view) {
            // Only what is on the screen: the pager's neighbouring pages lie outside it.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.toString().trim().length() > 0) {
                    System.out.println("   " + text.toString().trim().replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    printTexts(group.getChildAt(i));
                }
            }
        }

        private static String screenshot(View root, String name) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file.getPath();
        }
    }
}
