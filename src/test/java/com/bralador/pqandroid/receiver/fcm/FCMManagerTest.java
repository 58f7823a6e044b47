/*
 * Tests FCMManager's licence reporting against a StubServer that answers every /license/ request,
 * and any request carrying SERIAL_NUMBER, with "N", so each update here is refused. setUp points
 * HttpManager's licenseServerUrl at the server before each test, and tearDown stops it. Most tests
 * construct an FCMManager with a context, call its static update methods, then inspect what the
 * server recorded per path: push token, product code and serial number. writeAppField edits the
 * Application.* entries of license.dat directly.
 */
package com.bralador.pqandroid.receiver.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.TelephonyManager;

import com.CaldeDex.AppComponent.HttpManager;
import com.CaldeDex.Script.CScriptApp;
import com.CaldeDex.SmartMaker.FormTestSupport;
import com.bralador.lib.library.FileLib;
import com.bralador.pqandroid.application.LauncherDefine;
import com.bralador.pqandroid.license.platformlicense.enumfield.LicenseStruct;
import com.bralador.pqandroid.license.platformlicense.security.LicenseFile;
import com.bralador.stubs.StubServer;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class FCMManagerTest {
    static final String UPDATE = "/license/updateApplication.do";
    StubServer server;
    String url;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Requests built on this base land on /license/... paths, which the server records and
        // refuses.
        url = "http://127.0.0.1:" + server.getPort() + "/license/";
        HttpManager.init(new JSONObject().put("licenseServerUrl", url));
    }

    @After
    public void tearDown() { server.stop(); }

    @Test
    public void appStartSendsTheTokenAndTheRefusalKeepsNoPushId() throws Exception {
        // The same URL is also given as a project.json setting, so the started app reports to this
        // server.
        FormTestSupport.open("{\"atoms\":[]}", "licenseServerUrl", url);
        // Polls at most 100 times with 20 ms of real sleep each (about 2 s), draining the looper
        // so the asynchronous update can complete. It stops as soon as one update is recorded.
        for (int i = 0; i < 100 && server.messages(UPDATE).isEmpty(); i++) {
            FormTestSupport.idle();
            Thread.sleep(20);
        }
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Exactly one install check and one update must reach the server, and the update must
        // carry the Firebase token as PUSH_TOKEN.
        assertEquals(1, server.messages("/license/checkInstallApplication.do").size());
        assertEquals(1, server.messages(UPDATE).size());
        assertEquals(token, server.messages(UPDATE).get(0).get("PUSH_TOKEN"));
        assertEquals(LauncherDefine.PRODUCT_CODE, LicenseFile.getFieldValue(LicenseStruct.PRODUCT));
        // The licence server refused: nothing is kept.
        assertNull(CScriptApp.getGlobalInfo("PUSH_ID"));
        assertFalse(new File(FileLib.getProjectPath("smartapp"), "pushid.txt").exists());
    }

    @Test
    public void aLicenceServerUrlAimedAtAnotherEndpointIsRefusedToo() throws Exception {
        new FCMManager(null, RuntimeEnvironment.getApplication());
        String base = "http://127.0.0.1:" + server.getPort();
        // Each URL ends where appended text would fall into a query value (p=) or a fragment (#),
        // so requests reach /upload.do or /sms instead of /license/. The server still refuses them
        // because they carry SERIAL_NUMBER, so both calls must return false.
        for (String other : new String[]{base + "/upload.do?name=x&p=", base + "/sms?receiver=a&content=b#"}) {
            HttpManager.init(new JSONObject().put("licenseServerUrl", other));
            assertFalse(other, LicenseFile.checkInstallApplication());
            assertFalse(other, FCMManager.updateLicenseApplication("t1"));
        }
        // The refusals must leave the RunTime flag in the Application2 preferences unset; false is
        // also the default here.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("Application2", Context.MODE_PRIVATE).getBoolean("RunTime", false));
        assertNull(CScriptApp.getGlobalInfo("PUSH_ID"));
    }

    @Test
    public void productCodeIsTheAppsOwnElseThePackageNamesSuffix() throws Exception {
        // Only the package name is overridden, so its suffix after the underscore, ABC, is the
        // fallback product code.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() { return "com.example.app_ABC"; }
        };
        new FCMManager(null, context);
        writeAppField("PRODUCT_CODE", "XYZ");
        // The call returns false because the server refuses, but the message is still recorded and
        // checked below.
        assertFalse(FCMManager.updateLicenseApplication("t1"));
        writeAppField("PRODUCT_CODE", "KCSSEAN");
        FCMManager.updateLicenseApplication("t2");
        writeAppField("PRODUCT_CODE", "");
        FCMManager.updateLicenseApplication("t3");
        List<Map<String, String>> sent = server.messages(UPDATE);
        // XYZ is sent as written. Both KCSSEAN and an empty value fall back to the package suffix
        // ABC.
        assertEquals("XYZ", sent.get(0).get("PRODUCT_CODE"));
        assertEquals("ABC", sent.get(1).get("PRODUCT_CODE"));
        assertEquals("ABC", sent.get(2).get("PRODUCT_CODE"));
    }

    @Test
    public void packageNameWithoutOneUnderscoreSendsNoProductCode() throws Exception {
        // The default application's package name has no single underscore, so the update must
        // carry no PRODUCT_CODE key at all.
        new FCMManager(null, RuntimeEnvironment.getApplication());
        FCMManager.updateLicenseApplication("t1");
        assertFalse(server.messages(UPDATE).get(0).containsKey("PRODUCT_CODE"));
    }

    @Test
    public void appSerialNumberWinsOverTheLicencesOne() throws Exception {
        new FCMManager(null, RuntimeEnvironment.getApplication());
        // With no application serial number the licence's LIC-1 is sent. Once license.dat holds
        // Application.SERIAL_NUMBER, APP-2 is sent instead.
        LicenseFile.setFieldValue(LicenseStruct.SERIAL_NUMBER, "LIC-1");
        FCMManager.updateLicenseApplication("t1");
        writeAppField("SERIAL_NUMBER", "APP-2");
        FCMManager.updateLicenseApplication("t2");
        List<Map<String, String>> sent = server.messages(UPDATE);
        assertEquals("LIC-1", sent.get(0).get("SERIAL_NUMBER"));
        assertEquals("APP-2", sent.get(1).get("SERIAL_NUMBER"));
    }

    @Test
    public void devicePhoneNumberGetsTheJapanPrefixOnlyInJapanese() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission and line number are set before FCMManager is built, so the platform
        // update can read the device number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("9012345678");
        new FCMManager(null, app);
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            // Under the Japanese locale the 81 prefix is added: 9012345678 becomes 819012345678
            // and is stored in the licence.
            FCMManager.updateLicensePlatform("t1");
            assertEquals("819012345678", LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
            // A number in the licence file is used as it is.
            FCMManager.updateLicensePlatform("t2");
            // The stored 819012345678 must not be prefixed a second time.
            assertEquals("819012345678", LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
            // Clearing the stored number makes the next update read the device number again, this
            // time under the Korean locale with no prefix.
            LicenseFile.setFieldValue(LicenseStruct.PHONE_NUMBER, "");
            Locale.setDefault(Locale.KOREA);
            FCMManager.updateLicensePlatform("t3");
            assertEquals("9012345678", LicenseFile.getFieldValue(LicenseStruct.PHONE_NUMBER));
        } finally {
            // Restores the JVM default locale so later tests run with the original one.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void unchangedPushIdInPushIdFileSendsNothing() throws Exception {
        new FCMManager(null, RuntimeEnvironment.getApplication());
        File dir = new File(FileLib.getProjectPath("smartapp"));
        dir.mkdirs();
        Properties props = new Properties();
        props.setProperty("Push.Id", "same");
        // pushid.txt in the smartapp project directory holds the last id as the Properties key
        // Push.Id. An equal token sends nothing and returns false, while a different token is
        // posted.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "pushid.txt"))) { props.store(out, ""); }
        assertFalse(FCMManager.updateLicenseApplication("same"));
        assertTrue(server.messages(UPDATE).isEmpty());
        FCMManager.updateLicenseApplication("new");
        assertEquals("new", server.messages(UPDATE).get(0).get("PUSH_TOKEN"));
    }

    /** Sets an application field in the app's licence file (which has no setter for them). */
    static void writeAppField(String name, String value) throws Exception {
        // Existing entries are loaded first so that setting one field keeps the others. Keys get
        // the "Application." prefix, and the whole file is rewritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "license.dat");
        Properties props = new Properties();
        if (file.exists()) try (FileInputStream in = new FileInputStream(file)) { props.load(in); }
        props.setProperty("Application." + name, value);
        try (FileOutputStream out = new FileOutputStream(file)) { props.store(out, ""); }
    }
}
