/*
 * Wraps android.util.Log at four levels. d matches four known tags ignoring case and logs under
 * the constant's exact spelling, so "billingflow" appears as "BillingFlow". Other tags, and every
 * tag given to i, w and e, pass through unchanged.
 */
package com.dortario.airqualityapp.generalhome;

import android.util.Log;

public final class Logger {

    public static final String BillingFLow = "BillingFlow";
    public static final String Horticulture = "Horticulture";
    public static final String CloudSync= "CloudSync";
    public static final String CloudServerLogs = "CloudServerLogs";

    /**
     * The tag must be non-null, because equalsIgnoreCase is called on it and a null tag throws a
     * NullPointerException.
     */
    public static void d(String tag, String msg)
    {

        if (tag.equalsIgnoreCase(BillingFLow)) {
            Log.d(BillingFLow, msg);
        } else if (tag.equalsIgnoreCase(Horticulture)) {
            Log.d(Horticulture, msg);
        } else if (tag.equalsIgnoreCase(CloudSync)) {
            Log.d(CloudSync,msg);
        } else if (tag.equalsIgnoreCase(CloudServerLogs)) {
            Log.d(Logger.CloudServerLogs, msg);
        } else {
            Log.d(tag, msg);
        }
    }


    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }


    public static void w(String tag, String msg)
    {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }


}
