/*
 * Turns a permission number into an Android permission, then checks or requests it against
 * SmartActivityManager.MainActivity.
 */
package com.bralador.pqbos.library;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.CaldeDex.AppComponent.SmartActivityManager;

/** Run-time permissions by number: 1 = camera, 4 = SMS sending. */
public class PermissionLib {

    private static String getPermissionName(int kind) {
        switch (kind) {
            case 1: return Manifest.permission.CAMERA;
            case 4: return Manifest.permission.SEND_SMS;
            // Any other number throws, from both getPermission and CheckPermission.
            default: throw new IllegalArgumentException("unknown permission kind " + kind);
        }
    }

    /** True when granted; otherwise asks for it (request code = kind) and answers false. */
    public static boolean getPermission(int kind) {
        if (CheckPermission(kind)) return true;
        // The request runs asynchronously; the user's answer reaches the activity with a request
        // code equal to kind, for example 1 for the camera.
        ActivityCompat.requestPermissions(SmartActivityManager.MainActivity, new String[] { getPermissionName(kind) }, kind);
        return false;
    }

    public static boolean CheckPermission(int kind) {
        return ContextCompat.checkSelfPermission(SmartActivityManager.MainActivity, getPermissionName(kind)) == PackageManager.PERMISSION_GRANTED;
    }
}
