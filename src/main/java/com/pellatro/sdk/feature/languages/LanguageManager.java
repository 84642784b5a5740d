package com.pellatro.sdk.feature.languages;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.pellatro.sdk.config.SdkConfig;
import com.pellatro.sdk.utils.SharedPreferencesUtils;

import java.util.Locale;

public class LanguageManager {

    /**
     * Applies the SDK's language (SdkConfig) to the context's resources, so the SDK's strings
     * come in that language.
     */
    public static void initLanguage(Context context) {
        // A tag such as "zh-TW" gives language zh and region TW.
        Locale locale = Locale.forLanguageTag(SdkConfig.getLanguage());
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // Only strings read after this call come in the new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * The player's choice: used by the next requests and kept for the next launches.
     */
    public static void switchLanguage(Languages languages) {
        // initLanguage is not called here, so the resources change only when it runs again.
        SdkConfig.setLanguage(languages.getLanguage());
        SharedPreferencesUtils.put(SharedPreferencesUtils.PellatroInfo.PELLATRO_LANGUAGE, languages.getLanguage());
    }
}
