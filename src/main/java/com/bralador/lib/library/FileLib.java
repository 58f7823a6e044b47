package com.bralador.lib.library;

import android.os.Environment;

import com.CaldeDex.AppComponent.SmartActivityManager;
import com.CaldeDex.AppComponent.StringLib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files of the app and of its project folder in external storage. */
public class FileLib {
    /** The running project's name (its folder under smartlauncher/.project/); set at start. */
    public static String ProjectName = "";
    /** True when the running project is an ebook; set at start. */
    public static boolean IsMyAppBook = false;

    public static File getCacheDir() {
        return SmartActivityManager.MainActivity.getCacheDir();
    }

    /** "@PATH/x" is x in the project folder; any other path is taken as it is. */
    public static String getRealFilepath(String path) {
        if (!path.regionMatches(true, 0, "@PATH", 0, 5)) return path;
        return new File(getProjectPath(ProjectName), StringLib.getPathString(StringLib.removePQPath(path))).getPath();
    }

    /** A file given relative to the external storage. */
    public static File getExternalFile(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** The project folder, ending with "/". */
    public static String getProjectPath(String projectName) {
        return getExternalFile("smartlauncher/.project/" + projectName).getPath() + "/";
    }

    public static byte[] getByteArray(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Opens the file for writing, making its folders first. */
    public static OutputStream openOutputStream(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        return new FileOutputStream(file);
    }

    public static boolean isMyAppBook() {
        return IsMyAppBook;
    }
}
