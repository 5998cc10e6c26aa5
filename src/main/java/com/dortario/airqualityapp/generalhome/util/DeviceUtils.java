package com.dortario.airqualityapp.generalhome.util;

import android.os.Build;

/**
 * Device checks. On an emulator the app switches to its mock scanner, mock service invoker and
 * dummy sensors, because there is no usable Bluetooth adapter.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * Recognises the stock Android emulator images from their build properties, e.g. fingerprint
     * "generic/sdk_gphone_x86/...", hardware "goldfish" or "ranchu", model "Android SDK built for
     * x86".
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("/sdk_gphone")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.PRODUCT.startsWith("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT)
                || "sdk".equals(Build.PRODUCT)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
    }
}
