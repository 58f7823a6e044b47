package com.CaldeDex.AppComponent;

import android.content.Context;

/** The app's resources, read through the application context that init() keeps. */
public class ResourceManager {
    private static Context s_Context;

    /** Called once at the app's start. */
    public static void init(Context context) {
        s_Context = context.getApplicationContext();
    }

    public static String getString(int resId) {
        return s_Context.getString(resId);
    }
}
