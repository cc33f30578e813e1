/*
 * Blocking HTTP helpers that the AsyncTasks call from a background thread. getResponse URL-encodes
 * a list of pairs into a form body and POSTs it; getResponseGet issues a plain GET. Both go
 * through open() for timeouts and read() for the body, and turn any exception into a logged "" so
 * callers always get a string.
 */
package com.torvevio.eventoride.Utilities.Network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls for the AsyncTasks: a form POST and a plain GET, each answering the body as
 * text (an error status still answers its body), or "" when the server can't be reached.
 */
public class CommonPostData {

    /**
     * Milliseconds, applied to both connecting and reading, so one request can wait 15 s to
     * connect and 15 s for data.
     */
    private static final int TIMEOUT = 15000;

    public static String getResponse(String url, List<NameValuePair> parameters) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' in list order, with names and values URL-encoded as UTF-8
            // and a null value sent as empty; ("a b", null) becomes "a+b=". An empty list sends an
            // empty body.
            for (NameValuePair pair : parameters) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Asking for the output stream makes the connection, so a host that can't be reached
            // fails here and the method returns "".
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return read(connection);
        } catch (Exception e) {
            Log.e("CommonPostData", "POST " + url + " failed: " + e);
            return "";
        }
    }

    public static String getResponseGet(String url) {
        try {
            return read(open(url));
        } catch (Exception e) {
            Log.e("CommonPostData", "GET " + url + " failed: " + e);
            return "";
        }
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // Statuses of 400 and above are read from the error stream, so callers get the server's
        // error body rather than an exception; a null error stream yields "".
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            // read() answers -1 at end of stream and at least one byte otherwise with this buffer,
            // so the loop copies the whole body.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        // The body is decoded as UTF-8 whatever charset the response declares.
        return body.toString("UTF-8");
    }
}
