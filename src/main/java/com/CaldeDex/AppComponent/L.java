package com.CaldeDex.AppComponent;

import android.util.Log;

/** The app's log, under one tag. */
public class L {
    private static final String TAG = "SmartMaker";

    public static void i(String msg) { Log.i(TAG, msg); }
    public static void d(String msg) { Log.d(TAG, msg); }
}
