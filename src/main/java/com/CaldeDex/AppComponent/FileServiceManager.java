package com.CaldeDex.AppComponent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/** Files on the smart server: the download URL of a picture value, and uploads. */
public class FileServiceManager {
    /** True while a save runs as one transaction: uploads then run on the caller's thread. */
    public static boolean IsTransaction = false;

    /**
     * The URL to load a picture value from: an http(s) URL as it is, "remote$local$size" as the smart
     * server's download of remote, any other value (a local path) as it is.
     */
    public static String getDownloadURL(String value) {
        if (value == null) return "";
        if (value.toLowerCase(Locale.ROOT).startsWith("http")) return value;

        String[] parts = value.split("\\$");
        if (3 == parts.length) return HttpManager.SmartserverUrl + "download.do?path=" + encode(parts[0]);

        return value;
    }

    /**
     * Sends bytes to the smart server at url, to be kept as dir/name; localPath is the name the file
     * had on the device. True when the server answered that it kept the file.
     */
    public static boolean fileUplod(String url, String dir, String name, String localPath, byte[] bytes) {
        HttpURLConnection conn = null;
        try {
            String strUrl = url + "upload.do?dir=" + encode(dir) + "&name=" + encode(name) + "&local=" + encode(localPath);
            conn = (HttpURLConnection) new URL(strUrl).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(bytes.length);

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;

            // The server answers "Y" when it kept the file, else why not.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            for (int n; (n = in.read(buffer)) != -1; ) answer.write(buffer, 0, n);
            in.close();
            return "Y".equals(answer.toString("UTF-8").trim());
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Text as it goes into a query or form: URL-encoded (UTF-8). */
    public static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
