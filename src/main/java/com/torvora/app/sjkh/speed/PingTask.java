/*
 * Measures network latency by timing one HTTP HEAD request in the background, then reports weak or
 * good on the UI thread. The host is taken from the first execute argument, and a failed request
 * always counts as weak. The failed flag is written in doInBackground and read in onPostExecute.
 */
package com.torvora.app.sjkh.speed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 测网络延时：对给定的域名（或网址）发一次 HTTP HEAD 请求，计从发起到收到应答的毫秒数。
 * 超过 allowMaxDelay 或请求失败时回调 onNetworkWeak，否则 onNetworkGood。
 */
public class PingTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "CRH_PingTask";
    private static final int TIMEOUT = 10000;

    public interface PingListener {
        void onNetworkWeak(int delay);

        void onNetworkGood(int delay);
    }

    private final int allowMaxDelay;
    private final PingListener listener;
    private boolean failed = false;

    public PingTask(int allowMaxDelay, PingListener listener) {
        this.allowMaxDelay = allowMaxDelay;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... hosts) {
        String host = hosts[0] == null ? "" : hosts[0].trim();
        String url = host.startsWith("http://") || host.startsWith("https://") ? host : "http://" + host;
        long start = System.nanoTime();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setUseCaches(false);
            // Reading the status code sends the request and waits for the reply; any status,
            // including errors, counts as a successful round trip.
            conn.getResponseCode();
        } catch (IOException e) {
            Log.e(TAG, "ping " + url + ": " + e.getMessage());
            failed = true;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Elapsed time is returned even after a failure, so a timed-out request reports roughly
        // the time spent waiting.
        return (int) ((System.nanoTime() - start) / 1000000);
    }

    @Override
    protected void onPostExecute(Integer delay) {
        // Example: with allowMaxDelay 500, a reply after 620 ms is weak and one after 300 ms is
        // good.
        if (failed || delay > allowMaxDelay) {
            listener.onNetworkWeak(delay);
        } else {
            listener.onNetworkGood(delay);
        }
    }
}
