package com.CaldeDex.DBCoreX;

import android.content.Context;

import java.util.HashMap;

/** The data service of each data source, by the source's index. */
public class DataServiceManager {

    public enum ServiceType { LocalService, JsonService }

    private static final HashMap<Integer, ServiceType> s_Services = new HashMap<>();

    public static synchronized void removeAllManager() {
        s_Services.clear();
    }

    public static synchronized void initServiceManager(int index, ServiceType type, Context context) {
        s_Services.put(index, type);
    }
}
