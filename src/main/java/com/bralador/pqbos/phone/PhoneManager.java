/*
 * Reads the device's line number, giving "" when it cannot.
 */
package com.bralador.pqbos.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * The device's phone line.
 */
public class PhoneManager
{
    /** The line's number when the app may read it, "" otherwise. */
    public String getPhoneNumber(Context context)
    {
        // Either permission is enough; only when both are denied does it give "" without asking
        // the system.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String strNumber = telephonyManager.getLine1Number();

        // getLine1Number may return null, which is mapped to "", so this method never returns
        // null.
        return strNumber == null ? "" : strNumber;
    }
}
