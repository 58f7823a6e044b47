/*
 * Takes a push token from a Firebase task and reports it with the phone number, serial number and
 * product code read from the license file. The last token sent is kept in pushid.txt under the
 * project path. The constructor sets the static context and path that the static methods read, so
 * it has to run before them. The token passes from getCompleteListener's task through initFCM,
 * registerServer, synchronizeServerPushToken and the two update methods. updateLicenseApplication
 * sends its fields through UpdateApplication only when the token differs from the stored one, and
 * it stores the new token after a non-empty reply.
 */
package com.bralador.pqandroid.receiver.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.AppComponent.StringLib;
import com.CaldeDex.Script.CScriptApp;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.bralador.lib.library.FileLib;
import com.bralador.lib.library.PropertyLib;
import com.bralador.pqandroid.R;
import com.bralador.pqandroid.application.ContextApplication;
import com.bralador.pqandroid.application.LauncherDefine;
import com.bralador.pqandroid.environment.LocaleManager;
import com.bralador.pqandroid.license.platformlicense.enumfield.ApplicationField;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseState;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseStruct;
import com.bralador.pqandroid.license.platformlicense.enumfield.PlatformField;
import com.bralador.pqandroid.license.platformlicense.security.LicenseFile;
import com.bralador.pqandroid.license.platformlicense.service.UpdateApplication;
import com.bralador.pqbos.environment.EnvironmentInfo;
import com.bralador.pqbos.phone.PhoneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Properties;

public class FCMManager
{
    static final String TAG = "FCMManager";

    /**
     * Static, so every instance and every static method shares the environment, context and path
     * given to the last constructor call.
     */
    public static EnvironmentInfo m_objEnvironmentInfo = null;
    private OnCompleteListener<String> objCompleteListener;
    public static Context mContext;

    /**
     * Directory that holds pushid.txt; it stays empty until the two-argument constructor runs.
     */
    public static String strFilePath = "";

    public FCMManager(EnvironmentInfo objEnvironmentInfo, Context context) {
        m_objEnvironmentInfo = objEnvironmentInfo;
        this.mContext = context;

        // The project name from the environment is used first; otherwise the app's active_app_name
        // string names the project.
        if(m_objEnvironmentInfo != null && !StringLib.isEmpty(m_objEnvironmentInfo.getProjectName())) {
            strFilePath = FileLib.getProjectPath(m_objEnvironmentInfo.getProjectName());
        }
        else if(mContext != null) {
            strFilePath = FileLib.getProjectPath(mContext.getString(R.string.active_app_name));
        }
    }

    public FCMManager(Context context) {

    }

    public void initFCM(String token)
    {
        Log.d(TAG, "FCM Token is " + token);

        File filePushId = new File(strFilePath, "pushid.txt");

        // An empty token is only logged and never registered.
        if (StringLib.isEmpty(token)) {
            Log.d(TAG, "FCM Token Null");

        } else {

            // Both branches register the token; the file check only picks the log message, and the
            // real comparison with the stored token happens in updateLicenseApplication.
            if(filePushId.exists())
                Log.d(TAG, "FCM File Exists, but Register New Token");
            else
                Log.d(TAG, "FCM Token Exists");

            registerServer(token);
        }
    }

    public OnCompleteListener<String> getCompleteListener()
    {
        // Created once and reused, so repeated calls hand the same listener to Firebase tasks.
        if(objCompleteListener == null)
            objCompleteListener = new OnCompleteListener<String>() {

                @Override
                public void onComplete(@NonNull Task<String> task) {

                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());

                        // The failure toast has to run on the UI thread and uses
                        // SmartActivityManager.MainActivity as its context.
                        SmartActivityManager.MainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SmartActivityManager.MainActivity, "Firebase AUTH Fail", Toast.LENGTH_SHORT).show();
                            }
                        });

                        return;
                    }

                    String token = task.getResult();

                    Log.d(TAG, "FCM Token" + token);

                    // A successful task's result is the token, which then goes through initFCM.
                    initFCM(token);
                }
            };

        return objCompleteListener;
    }


    public static void registerServer(String mToken) {
        // A null token stops here; initFCM has already stopped empty ones.
        if (mToken == null) {
            return;
        }

        try
        {
            ContextApplication app = (ContextApplication) ContextApplication.getInstance();
            Context context = app.getApplicationContext();

            final SharedPreferences objSharePreferences = context.getSharedPreferences("Application2", Context.MODE_PRIVATE);

            // Until the RunTime flag in the Application2 preferences is true, the LicenseFile
            // install check runs before each sync.
            boolean isRuntime = objSharePreferences.getBoolean("RunTime", false);
            if(!isRuntime)
                LicenseFile.checkInstallApplication();

            synchronizeServerPushToken(false, mToken);
        }
        catch(Exception ex) {
            // Errors anywhere in the sync are printed here and not rethrown.
            ex.printStackTrace();
        }
    }

    public static LicenseState synchronizeServerPushToken(boolean bHandlePN, String strPushId)
    {
        LicenseState state = LicenseState.FAILED;

        String strCYCTime = LicenseFile.getFieldValue(LicenseStruct.CYCTIME);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

        try {
            // An unparsable cycle time skips the update
            if (!StringLib.isEmpty(strCYCTime)) {
                dateFormat.parse(strCYCTime);
            }

            // A missing product code is filled from LauncherDefine.PRODUCT_CODE and written back,
            // so later reads find it.
            String strProductCode = LicenseFile.getFieldValue(LicenseStruct.PRODUCT);

            if (StringLib.isEmpty(strProductCode)) {
                strProductCode = LauncherDefine.PRODUCT_CODE;
                LicenseFile.setFieldValue(LicenseStruct.PRODUCT, strProductCode);
            }

            // Both updates run only when FileLib.isMyAppBook() is false and the product code is
            // longer than two characters.
            if( !FileLib.isMyAppBook() &&  strProductCode.length() > 2 )
            {
                updateLicensePlatform(strPushId);

                updateLicenseApplication(strPushId);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return(state);
    }


    private static  Properties update(final Properties props, final String key, String value)
    {
        // The value is trimmed before it is stored; a null value throws a NullPointerException
        // here.
        props.setProperty(key, value.trim());
        return props;
    }

    private static void store(Properties props, File file) throws IOException {
        // The stream is closed in finally whether or not writing succeeds, and an IOException is
        // passed on to the caller.
        final FileOutputStream stream = new FileOutputStream(file);
        try {
            props.store(stream, "");
        } catch (IOException e) {
            throw e;
        } finally {
            stream.close();
        }
    }


    public static boolean updateLicensePlatform(String strPushID )
    {
        HashMap<PlatformField, String> mapField = new HashMap<PlatformField, String>();

        String phoneNumber =  LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER);

        // A number already in the license file is reused; otherwise it is read from the phone and
        // saved to the license file.
        if( phoneNumber.isEmpty() )
        {
            try{
                PhoneManager cPhone = new PhoneManager();

                String strTelNo = cPhone.getPhoneNumber(mContext);

                Resources resources = mContext.getResources();
                String licensePhoneNumber = resources.getString(R.string.licensephonenumber);

                // When the licensephonenumber resource is empty, equals the placeholder
                // "_license_phone_number_" or equals "true", a Japanese locale gets 81 prefixed:
                // "123" becomes "81123".
                if (licensePhoneNumber.isEmpty() || licensePhoneNumber.equals("_license_phone_number_") || licensePhoneNumber.equals("true")) {
                    LocaleManager localeManager=LocaleManager.getInstance();
                    if(localeManager.isJapaness())
                        strTelNo = "81" + strTelNo;
                }
                mapField.put(PlatformField.PHONE_NUMBER, strTelNo);

                LicenseFile.setFieldValue(LicenseStruct.PHONE_NUMBER, strTelNo);

            }
            catch (Exception e)
            {
                // Any failure here, including a null mContext, leaves the phone number out of the
                // map.
                Log.e(TAG, "Error on Receiving Empty Number");
            }


        }
        else
        {
            mapField.put(PlatformField.PHONE_NUMBER, LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
        }




        mapField.put(PlatformField.PUSH_TOKEN, strPushID);


        Log.d(TAG, "updateLicensePlatform PUSH_TOKEN : " + strPushID);
        Log.d(TAG, "updateLicensePlatform PHONE_NUMBER : " + LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));

        return(true);
    }

    public static boolean updateLicenseApplication(String strPushID )
    {
        HashMap<ApplicationField, String> mapField = new HashMap<ApplicationField, String>();

        String str = "";

        String phoneNumber =  LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER);

        // Same lookup as updateLicensePlatform, but without the 81 prefix.
        if( phoneNumber.isEmpty() )
        {
            try{
                PhoneManager cPhone = new PhoneManager();

                String strTelNo = cPhone.getPhoneNumber(mContext);

                Resources resources = mContext.getResources();
                String licensePhoneNumber = resources.getString(R.string.licensephonenumber);
                LicenseFile.setFieldValue(LicenseStruct.PHONE_NUMBER, strTelNo);
                mapField.put(ApplicationField.PHONE_NUMBER, strTelNo);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Error on Receiving Empty Number");
            }


        }
        else
        {
            mapField.put(ApplicationField.PHONE_NUMBER, LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
        }




        mapField.put(ApplicationField.PUSH_TOKEN, strPushID);


        // The application's own serial number is used first; if it is null or empty, the general
        // license serial is used instead.
        if( LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER ) != null && !LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER ).isEmpty() ) {
            mapField.put(ApplicationField.SERIAL_NUMBER, LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER));

            Log.d(TAG, "updateLicenseApplication getAppFiledValue.SERIAL_NUMBER : " + LicenseFile.getAppFieldValue(ApplicationField.SERIAL_NUMBER));
        }
        else
        {

            mapField.put(ApplicationField.SERIAL_NUMBER, LicenseFile.getFieldValue(LicenseStruct.SERIAL_NUMBER));

            Log.d(TAG, "updateLicenseApplication getFieldValue.SERIAL_NUMBER : " + LicenseFile.getFieldValue(LicenseStruct.SERIAL_NUMBER));
        }

        // The application's product code is used unless it is null, empty or equal to "KCSSEAN".
        if( LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE) != null && !LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE).equals("KCSSEAN") && !LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE ).isEmpty())
        {
            mapField.put(ApplicationField.PRODUCT_CODE, LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE));
            Log.d(TAG, "updateLicenseApplication.getAppFieldValue PRODUCT_CODE : " + LicenseFile.getAppFieldValue(ApplicationField.PRODUCT_CODE));
        }
        else{
            // Fall back to the product code in the package name suffix ("xxx_CODE")
            if(mContext != null) {
                // For a package such as a.b.shop_XY, the last segment shop_XY splits into two
                // parts and XY is used. With no underscore or more than one, no product code is
                // put.
                String productCode = mContext.getPackageName();
                productCode = productCode.substring(productCode.lastIndexOf(".") + 1);
                String[] arrStr = productCode.split("_");
                if (arrStr.length == 2) {
                    productCode = arrStr[1];
                    mapField.put(ApplicationField.PRODUCT_CODE, productCode);

                }
                Log.d(TAG, "updateLicenseApplication.context.getPackageName() : " + productCode);

            }
        }


        Log.d(TAG, "updateLicenseApplication PUSH_TOKEN : " + strPushID);
        Log.d(TAG, "updateLicenseApplication PHONE_NUMBER : " + LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));

        boolean isPushIdChanged = false;

        File filePushId = new File(strFilePath, "pushid.txt");

        // The token counts as changed when pushid.txt is missing, cannot be read, or holds a
        // different Push.Id, so a new install always sends.
        if(filePushId.exists())
        {
            try
            {
                PropertyLib propertyLib = new PropertyLib(filePushId);

                String strPushId = propertyLib.getString("Push.Id");

                if(strPushId.equals(strPushID) == false )
                {
                    isPushIdChanged = true;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                isPushIdChanged = true;
            }
        }
        else
        {
            isPushIdChanged = true;
        }

        str = "";

        // When the token is unchanged, str stays empty, so success is false and neither the global
        // info nor the file is touched.
        if (isPushIdChanged) {

            str = new UpdateApplication().executeUpdateApplication(mapField);

            Log.d(TAG, "updateLicenseApplication > mapField \uc804\uc1a1 strResult : " + str);
        }

        // A non-empty reply from UpdateApplication counts as success.
        boolean success = !str.isEmpty();

        if (success)
        {
            // The accepted token is published to scripts as PUSH_ID before it is written to the
            // file.
            CScriptApp.addGlobalInfo("PUSH_ID", strPushID);

            try {
                if (filePushId.isAbsolute()) {
                    Log.i(TAG, "ProjectRootPath : " + filePushId.getAbsolutePath());
                } else {
                    Log.i(TAG, "ProjectRootPath : " + filePushId.getPath());
                }

                if (!filePushId.exists()) {
                    if (!filePushId.createNewFile()) {
                        Log.i(TAG, "pushid.txt is existing!");
                    }
                }

                // A fresh Properties holds only Push.Id, so the file is rewritten with that one
                // key, the same key read above to detect a change.
                Properties props = new Properties();

                props = update(props, "Push.Id", strPushID);

                store(props, filePushId);
            } catch (IOException e) {
                Log.e(TAG, "createNewFile fail " + filePushId.toString());
            }
        }

        return(success);
    }
}
