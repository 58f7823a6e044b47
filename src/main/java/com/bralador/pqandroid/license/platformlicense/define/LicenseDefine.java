package com.bralador.pqandroid.license.platformlicense.define;

/** Fixed values of the licence platform. */
public class LicenseDefine {
    /** The country the app is licensed for: "1" Korea, "3" Japan (push then goes to the jp server). */
    public static String countryCode = "1";
}
