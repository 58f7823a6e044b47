package com.CaldeDex.AppComponent;

import org.json.JSONObject;

/** The project's server settings, read from project.json at start. */
public class HttpManager {
    /** The smart server's URL, ending with "/". */
    public static String SmartserverUrl = "";
    public static int Port = 80;
    private static JSONObject s_Settings = new JSONObject();

    public static void init(JSONObject settings) {
        s_Settings = settings;
        SmartserverUrl = settings.optString("smartServerUrl", "");
        if (!SmartserverUrl.isEmpty() && !SmartserverUrl.endsWith("/")) SmartserverUrl += "/";
        Port = settings.optInt("smartServerPort", 80);
    }

    /** Another server URL of project.json (licence server, SMS gateways); "" when unset. */
    public static String getSetting(String key) { return s_Settings.optString(key, ""); }
}
