/*
 * Downloads one URL's body as UTF-8 text in run, which blocks, then reports the text and any
 * failure in a single listener call on the thread that ran it. cancel can come from another
 * thread, but it is checked only after the download ends, so a cancelled load still finishes its
 * request and only skips the listener.
 */
package com.ralnoro.ia.android.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an ad's HTML on the thread that runs it and hands it to the listener. After cancel the
 * listener hears nothing.
 */
public class HtmlLoader implements Runnable {
    private final String url;
    private final String userAgent;
    private final HtmlLoadListener listener;
    /**
     * The field is volatile so that a cancel made on another thread is seen by run.
     */
    private volatile boolean cancelled = false;

    public HtmlLoader(String url, String userAgent, HtmlLoadListener listener) {
        this.url = url;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        String html = null;
        String failure = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int status = connection.getResponseCode();
            // For status 400 and above, the error stream is read so the body can be reported along
            // with the failure; getErrorStream may return null, which the read loop guards
            // against.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The loop ends when read returns -1 at the end of the stream, and also if it returns
            // 0.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            html = body.toString("UTF-8");
            if (status >= 400) {
                // For example, a 404 reports the error page as html with the failure "HTTP 404 Not
                // Found".
                failure = "HTTP " + status + " " + connection.getResponseMessage();
            }
        } catch (Exception e) {
            // An exception raised before the body is read leaves html null, and the exception's
            // text becomes the failure.
            failure = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!cancelled) {
            listener.onHtmlLoaded(html, failure);
        }
    }

    public interface HtmlLoadListener {
        void onHtmlLoaded(String html, String failure);
    }
}
