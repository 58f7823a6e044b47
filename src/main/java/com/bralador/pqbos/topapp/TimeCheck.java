package com.bralador.pqbos.topapp;

import android.os.SystemClock;
import android.util.Log;

/** Measures how long a step takes: initStart() marks the start, reportSpeed() logs the time since. */
public class TimeCheck {
    private static final String TAG = "TimeCheck";
    private static long s_StartTime = SystemClock.elapsedRealtime();

    public static void initStart() {
        s_StartTime = SystemClock.elapsedRealtime();
    }

    public static void initStart(String name) {
        Log.d(TAG, name + " start");
        initStart();
    }

    public static void reportSpeed(String name) {
        Log.d(TAG, name + " : " + (SystemClock.elapsedRealtime() - s_StartTime) + " ms");
    }
}
