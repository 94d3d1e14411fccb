/*
 * Fetches a URL with a blocking HTTP GET and returns the body decoded as UTF-8, folding every
 * failure into null, so callers must run it off the main thread and treat null as "no answer".
 */
package com.lorvidor.cleaneveryday.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /** The body of a GET on url, or null when the request fails or the answer is not 200. */
    public static String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 5000 ms, so a dead host costs about 5 s to connect and a stalled
            // server up to 5 s per read.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A bad URL, a timeout or an IO error all give the same null as a non-200 answer, so
            // callers can't tell them apart.
            return null;
        } finally {
            // Runs on every path, including the early non-200 return and the exception path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
