/*
 * Application class that keeps a static reference to itself for getInstance and sets the default
 * Calligraphy font at startup.
 */
package com.solsario.pro;

import android.app.Application;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApp extends Application {
    private static MyApp instance;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so getInstance returns this object to code that
        // runs after the application is created.
        instance = this;
        // the font that MainActivity's CalligraphyContextWrapper applies to its text
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Battambang-Regular.ttf")
                .setFontAttrId(uk.co.chrisjenx.calligraphy.R.attr.fontPath)
                .build());
    }
}
