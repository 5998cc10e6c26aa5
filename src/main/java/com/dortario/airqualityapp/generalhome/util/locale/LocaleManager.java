package com.dortario.airqualityapp.generalhome.util.locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.util.AppSettings;

import java.util.Locale;

/**
 * Applies the language saved in AppSettings to a context. Activities and the Application pass
 * their base context through setLocale in attachBaseContext.
 */
public class LocaleManager {

    private final AppSettings mAppSettings;

    public LocaleManager(AppSettings appSettings) {
        mAppSettings = Preconditions.checkNotNull(appSettings);
    }

    /**
     * Returns a context whose resources use the saved language.
     */
    public Context setLocale(Context context) {
        return updateResources(context, mAppSettings.getLanguage().getLanguageKey());
    }

    /**
     * Saves the language first (setLanguage commits synchronously), so activities started after
     * this call pick it up.
     */
    public Context setNewLocale(Context context, Language.Type type) {
        mAppSettings.setLanguage(type);
        return updateResources(context, type.getLanguageKey());
    }

    private Context updateResources(Context context, String languageKey) {
        Locale locale = new Locale(languageKey);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }
}
