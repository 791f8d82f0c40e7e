/*
 * Samples network speed on a background Timer and posts each result to the given Handler as a
 * message whose what is NET_SPEED_TIMER_DEFAULT and whose obj is the speed text. The setters only
 * take effect on the next start; start resets the speed measurement, and stop cancels sampling.
 */
package com.torvora.app.sjkh.speed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定时测网速：延时 timeout 毫秒后开始，每隔 interval 毫秒把当前网速
 * （Message what=101010，obj 为速度文字）发给 handler
 */
public class NetSpeedTimer {
    public static final int NET_SPEED_TIMER_DEFAULT = 101010;
    private static final long DEFAULT_TIME = 1000;

    private final NetSpeedListener netSpeed;
    private final Handler handler;
    private long interval = DEFAULT_TIME;
    private long timeout = DEFAULT_TIME;
    private Timer timer;

    public NetSpeedTimer(Context context, NetSpeedListener netSpeed, Handler handler) {
        this.netSpeed = netSpeed;
        this.handler = handler;
    }

    /**
     * 测速间隔（毫秒）
     */
    public NetSpeedTimer setInterval(long interval) {
        // Zero or negative intervals fall back to 1000 ms; a timeout of 0 is allowed and starts
        // sampling at once.
        this.interval = interval > 0 ? interval : DEFAULT_TIME;
        return this;
    }

    /**
     * 第一次测速前的等待时间（毫秒）
     */
    public NetSpeedTimer setTimeout(long timeout) {
        this.timeout = timeout >= 0 ? timeout : DEFAULT_TIME;
        return this;
    }

    public void start() {
        // Cancelling any earlier timer first keeps one sampler running, so repeated start calls
        // don't double the messages.
        stop();
        netSpeed.reset();
        // The daemon timer thread does not keep the process alive.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread; the handler delivers the message on its own
                // looper's thread.
                Message msg = handler.obtainMessage(NET_SPEED_TIMER_DEFAULT, netSpeed.getNetSpeed());
                handler.sendMessage(msg);
            }
        }, timeout, interval);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
