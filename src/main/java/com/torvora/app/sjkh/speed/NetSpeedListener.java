/*
 * Measures average download speed between two readings of the device's total received bytes. Call
 * reset once to set the starting point; each getNetSpeed call then measures from the previous
 * reading and moves the starting point to now.
 */
package com.torvora.app.sjkh.speed;

import android.net.TrafficStats;

import java.util.Locale;

/**
 * 网速计算：按 TrafficStats 的下行总字节数，算出两次取值之间的平均速度
 */
public class NetSpeedListener {
    private long lastRxBytes = 0;
    private long lastTime = 0;

    /**
     * 记下当前的字节数和时间，作为下一次计算的起点
     */
    public void reset() {
        lastRxBytes = getTotalRxBytes();
        lastTime = System.nanoTime();
    }

    /**
     * 从上次取值到现在的速度，如 "12.5KB/s"
     */
    public String getNetSpeed() {
        long rxBytes = getTotalRxBytes();
        long now = System.nanoTime();
        long bytes = rxBytes - lastRxBytes;
        // Example: 256000 bytes over 2000 ms gives 256000 * 1000 / 2000 / 1024 = 125.0, so
        // "125.0KB/s".
        long millis = (now - lastTime) / 1000000;
        lastRxBytes = rxBytes;
        lastTime = now;
        // No new bytes, a counter that went backwards, or less than 1 ms elapsed all report 0.0
        // rather than dividing by zero or going negative.
        double speed = (bytes <= 0 || millis <= 0) ? 0 : bytes * 1000.0 / millis / 1024;
        return String.format(Locale.US, "%.1fKB/s", speed);
    }

    private static long getTotalRxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        // Unsupported devices count as 0 bytes, so every reading there reports 0.0KB/s.
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
