/*
 * Wraps a period counted in 10-second units, converts it to minutes, seconds and milliseconds, and
 * maps the seven accepted values to string resources.
 */
package com.dortario.airqualityapp.generalhome.ble.model.components;

import com.dortario.airqualityapp.generalhome.R;

import java.util.Arrays;
import java.util.List;

public class TktPeriod {
    /**
     * In 10-second units, 30 is 300 seconds or 5 minutes, and 240 is 40 minutes.
     */
    private static final Integer[] VALID_PERIOD = { (30), (60), (90), (120), (150), (180), (240) };
    /**
     * Index-aligned with VALID_PERIOD; getStringId relies on this order.
     */
    private static final Integer[] VALID_STRING_IDS = {
            R.string.five_minutes,
            R.string.ten_minutes,
            R.string.fifteen_minutes,
            R.string.twenty_minutes,
            R.string.twentyfive_minutes,
            R.string.thirty_minutes,
            R.string.forty_minutes
    };
    private int tktPeriod;

    public TktPeriod(int tktPeriod) {
        // Any int is accepted here; isValidPeriod is a separate check.
        this.tktPeriod = tktPeriod;
    }
    /**
     * Integer division truncates, e.g. 35 gives 5 minutes.
     */
    public int asMinutes() {return  (this.tktPeriod / 6); }
    public int asSeconds() { return (this.tktPeriod * 10); }
    /**
     * Uses int arithmetic, so values above 214748 overflow.
     */
    public int asMillis() { return asSeconds() * 1000;}
    public int getTktPeriod() { return tktPeriod; }
    public static boolean isValidPeriod(int period) {
        List<Integer> values = Arrays.asList(VALID_PERIOD);
        return values.contains(period);
    }
    @Override
    public String toString() {
        return "TktPeriod{ tktPeriod=" + tktPeriod + " asMillis=" + asMillis() + " asSeconds=" +  asSeconds() + " asMinutes=" + asMinutes() + "}";
    }
    public static List<Integer> getList() {
        // Arrays.asList gives a fixed-size view backed by VALID_PERIOD, so set on it changes the
        // array, and add or remove throw UnsupportedOperationException.
        return Arrays.asList(VALID_PERIOD);
    }
    public int getStringId() {
        return getStringId(this.tktPeriod);
    }

    public static int getStringId(int tktPeriod) {
        switch (tktPeriod) {
            case (30):
                return VALID_STRING_IDS[0];
            case (60):
                return VALID_STRING_IDS[1];
            case (90):
                return VALID_STRING_IDS[2];
            case (120):
                return VALID_STRING_IDS[3];
            case (150):
                return VALID_STRING_IDS[4];
            case (180):
                return VALID_STRING_IDS[5];
            case (240):
                return VALID_STRING_IDS[6];
            default:
                return R.string.invalid_period;
        }
    }

    public static int getDefault() {
        // 120 units is 1200 seconds, or 20 minutes.
        return 120;
    }
}
