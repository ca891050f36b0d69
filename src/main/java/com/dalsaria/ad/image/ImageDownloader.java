/*
 * Fetches the raw bytes of a url over a blocking HttpURLConnection, so it must run off the main
 * thread. It returns null on any status other than 200 and on any I/O error, and it disconnects in
 * every case.
 */
package com.dalsaria.ad.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches an image's bytes over HTTP, with optional request headers; null on failure.
 */
public class ImageDownloader {
    public byte[] download(String url, Map<String, String> headers) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows 10 seconds to connect and 20 seconds between reads before an IOException ends
            // the download.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Any status other than 200 OK, including 204 and 206, counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at end of stream, which ends the loop.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                // Runs on success, on a non-200 status and on error alike.
                conn.disconnect();
            }
        }
    }
}
