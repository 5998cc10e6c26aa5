/*
 * Opens the buy, FAQ and horticulture web pages, whose addresses come from string resources, by
 * sending an ACTION_VIEW intent for the parsed URI.
 */
package com.dortario.airqualityapp.generalhome.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dortario.airqualityapp.generalhome.R;

public class AirComfortWebsiteUtility {
    public static void goToBuyPage(Context context) {
        openWebPage(context,Uri.parse(context.getString(R.string.buy_link)));
    }

    public static void goToFaqPage(Context context) {
        openWebPage(context,Uri.parse(context.getString(R.string.faq_link)));
    }

    public static void goToHorticulturePage(Context context) {
        openWebPage(context,Uri.parse(context.getString(R.string.horticulture_link)));
    }

    public static void openWebPage(Context context,Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // If no installed app can handle the link, resolveActivity returns null and nothing
        // happens, so startActivity never throws ActivityNotFoundException here.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

}
