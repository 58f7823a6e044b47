package com.bralador.pqandroid.license.platformlicense.security;

import android.content.Context;
import android.util.Log;

import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.license.platformlicense.enumfield.ApplicationField;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseStruct;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * The app's licence file: a plain properties file, license.dat in the app's files folder, holding the
 * licence's fields ("License." + LicenseStruct name) and the application's own fields
 * ("Application." + ApplicationField name). No key is made here: only the licence server passes an
 * install.
 */
public class LicenseFile
{
    static final String TAG = "LicenseFile";

    /**
     * Asks the licence server whether this install may run, sending the licence's fields. Only the
     * server's "Y" passes it; the install is then marked with the "RunTime" preference, so the check
     * is not repeated.
     */
    public static boolean checkInstallApplication()
    {
        HashMap<LicenseStruct, String> mapField = new HashMap<LicenseStruct, String>();
        for (LicenseStruct field : LicenseStruct.values())
            mapField.put(field, getFieldValue(field));

        boolean bInstalled = !UpdateApplication.postLicenseServer("checkInstallApplication.do", mapField).isEmpty();

        Log.d(TAG, "checkInstallApplication : " + bInstalled);

        if (bInstalled)
            getContext().getSharedPreferences("Application2", Context.MODE_PRIVATE).edit().putBoolean("RunTime", true).apply();

        return bInstalled;
    }

    /** The licence's field; "" when unset. */
    public static String getFieldValue(LicenseStruct field)
    {
        return readFile().getProperty("License." + field.name(), "");
    }

    public static void setFieldValue(LicenseStruct field, String value)
    {
        Properties props = readFile();
        props.setProperty("License." + field.name(), value);

        try {
            OutputStream stream = new FileOutputStream(getFile());
            try {
                props.store(stream, "");
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "license file write fail " + getFile());
        }
    }

    /** The application's field; "" when unset. */
    public static String getAppFieldValue(ApplicationField field)
    {
        return readFile().getProperty("Application." + field.name(), "");
    }

    private static Context getContext()
    {
        return ContextApplication.getInstance().getApplicationContext();
    }

    private static File getFile()
    {
        return new File(getContext().getFilesDir(), "license.dat");
    }

    /** The file's fields; none when it is missing or unreadable. */
    private static Properties readFile()
    {
        Properties props = new Properties();
        File file = getFile();

        if (file.exists()) {
            try {
                InputStream stream = new FileInputStream(file);
                try {
                    props.load(stream);
                } finally {
                    stream.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "license file read fail " + file);
            }
        }

        return props;
    }
}
