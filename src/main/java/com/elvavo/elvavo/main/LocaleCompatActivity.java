package com.elvavo.elvavo.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.elvavo.elvavo.utils.LanguageUtil;

import java.util.Locale;

/**
 * Activity shown in the app's own language (LanguageUtil), whatever the system language is. An
 * activity created before a language change recreates itself when it comes back to the front.
 */
public abstract class LocaleCompatActivity extends AppCompatActivity {

    private Locale createdWithLocale;

    /**
     * The context carrying the app language, for use before the activity's own resources exist.
     */
    public static Context wrap(Context base) {
        Locale locale = LanguageUtil.getCurrentLocale().getLocale();
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createdWithLocale = LanguageUtil.getCurrentLocale().getLocale();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Locale current = LanguageUtil.getCurrentLocale().getLocale();
        if (createdWithLocale != null && !createdWithLocale.equals(current)) {
            createdWithLocale = current;
            recreate();
        }
    }
}
