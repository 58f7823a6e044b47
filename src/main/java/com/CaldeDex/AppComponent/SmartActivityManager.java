package com.CaldeDex.AppComponent;

import android.app.Activity;

/** The running activity, for helpers that need one (permissions, content resolver). */
public class SmartActivityManager {
    /** Set by the main activity when it is created. */
    public static Activity MainActivity;
}
