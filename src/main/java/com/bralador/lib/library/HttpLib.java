/*
 * Sends one GET or form POST and turns the outcome into a single string: the UTF-8 body on
 * success, "HTTP " plus the status code for codes of 400 and up, or the exception message on an
 * I/O failure. Both calls hand their connection to readResponse.
 */
package com.bralador.lib.library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain HTTP calls that answer the response body as text. */
public class HttpLib {

    /**
     * GET of url + query, the query's values URL-encoded by the caller. Answers the body, or the
     * error ("HTTP 500", the exception's message).
     */
    public static String executeHttp(String url, String query) {
        try {
            // url and query are joined as they are, so query must bring its own "?" separator.
            HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
            return readResponse(conn);
        } catch (IOException e) {
            // String.valueOf turns a null message into "null" instead of failing.
            return String.valueOf(e.getMessage());
        }
    }

    /** POST of formBody as application/x-www-form-urlencoded (UTF-8); answers like executeHttp. */
    public static String executeHttpPost(String url, String formBody) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            try {
                // The stream is closed before the response is read.
                out.write(formBody.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            return readResponse(conn);
        } catch (IOException e) {
            return String.valueOf(e.getMessage());
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        try {
            int code = conn.getResponseCode();
            // An error status answers at once; the error body is not read.
            if (code >= 400) return "HTTP " + code;
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
                return new String(body.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } finally {
            // The connection is released on every path, including a failed read.
            conn.disconnect();
        }
    }
}
