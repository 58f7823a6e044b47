// Stand-in for Firebase's token service (Firebase Cloud Messaging), which can't be had here: the token
// it gives is a per-install id, a UUID kept in the app's SharedPreferences.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralador.pqandroid.application.ContextApplication;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.UUID;

public class FirebaseMessaging
{
    private static FirebaseMessaging s_Instance = null;

    public static synchronized FirebaseMessaging getInstance()
    {
        if (s_Instance == null)
            s_Instance = new FirebaseMessaging();

        return s_Instance;
    }

    /** The install's token: made and kept on the first call, the same one afterwards. */
    public Task<String> getToken()
    {
        TaskCompletionSource<String> source = new TaskCompletionSource<String>();

        Context context = ContextApplication.getInstance().getApplicationContext();
        SharedPreferences objSharePreferences = context.getSharedPreferences("FirebaseMessaging", Context.MODE_PRIVATE);

        String strToken = objSharePreferences.getString("Token", null);
        if (strToken == null) {
            strToken = UUID.randomUUID().toString();
            if (!objSharePreferences.edit().putString("Token", strToken).commit()) {
                source.setException(new IOException("The token could not be kept"));
                return source.getTask();
            }
        }

        source.setResult(strToken);
        return source.getTask();
    }
}
