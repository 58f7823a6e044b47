/*
 * Keeps the running Application in a static field set in onCreate, so code that has no Context can
 * reach one.
 */
package com.bralador.pqandroid.application;

import android.app.Application;

/** The application object, reachable from anywhere. */
public class ContextApplication extends Application {
    private static ContextApplication s_Instance;

    @Override
    public void onCreate() {
        super.onCreate();
        s_Instance = this;
    }

    public static ContextApplication getInstance() { return s_Instance; }
}
