/*
 * Writes a project.json and main.json into the smartapp project directory and starts MainActivity
 * under Robolectric, so a test gets an activity already showing that form. open builds the project
 * JSON from defaults plus key/value settings and passes it to install. install writes both files,
 * keeps the activity controller in a shared static field, and drains the main looper before
 * returning.
 */
package com.CaldeDex.SmartMaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.CaldeDex.ModelDoc.LightJDoc;
import com.bralador.lib.library.FileLib;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Installs a project (project.json and main.json) as the device's, and starts MainActivity on it. */
public final class FormTestSupport {
    private FormTestSupport() { }

    /** settings: project.json key, value, key, value, ... */
    /** The last started MainActivity's controller, to pause and resume it. */
    public static ActivityController<MainActivity> controller;

    public static MainActivity open(String formJson, Object... settings) throws Exception {
        JSONObject project = new JSONObject().put("name", "smartapp").put("startForm", "main.json");
        // Settings are read two at a time, and a trailing key with no value is skipped. Because
        // the defaults are put first, a "name" or "startForm" setting overrides them; open(json,
        // "licenseServerUrl", url) yields name, startForm and licenseServerUrl.
        for (int i = 0; i + 1 < settings.length; i += 2) project.put((String) settings[i], settings[i + 1]);
        return install(project.toString(), formJson);
    }

    public static MainActivity install(String projectJson, String formJson) throws Exception {
        // The files always go to the smartapp project path, whatever name projectJson itself
        // holds.
        File dir = new File(FileLib.getProjectPath("smartapp"));
        dir.mkdirs();
        Files.write(new File(dir, "project.json").toPath(), projectJson.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "main.json").toPath(), formJson.getBytes(StandardCharsets.UTF_8));
        // setup() drives the activity through create, start and resume, so both files must already
        // be written. Each call replaces the static controller.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs the tasks that startup posted to the main looper, so the form is laid out before
        // callers inspect it.
        idle();
        return activity;
    }

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    public static LightJDoc document(MainActivity activity) { return activity.getModelFragment().getDocument(); }
}
