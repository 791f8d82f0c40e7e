/*
 * Runs the launch screen. On first launch it unpacks the bundled search.zip into external storage;
 * it then shows a rotating ad read from shared preferences and counts down before moving to
 * InitializeActivity. A Timer fires countdownTask every second on its own thread, and the task
 * only posts message 1 to handler. handler updates the skip text on the main thread and calls
 * enterInitialize when countdown reaches 0. Tapping the skip text also calls enterInitialize,
 * while tapping a loaded ad opens MainActivity and routes to the ad's target instead.
 */
package cn.com.cf8.school;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.cf8.action.ActivityRouter;
import cn.com.cf8.action.AssetCopier;
import cn.com.cf8.action.ZipUtil;
import cn.com.cf8.school.bean.GGDate;
import cn.com.cf8.util.AppUtil;
import cn.com.cf8.util.DefaultOptions;
import cn.com.cf8.util.ImageUtils;
import cn.com.cf8.util.LogUtil;
import cn.com.cf8.util.SpUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

    /**
     * Countdown length in seconds; with the one-second timer period, the screen moves on at the
     * third tick.
     */
    private static final int SKIP_SECONDS = 3; //默认跳过广告时间

    private ImageView adImage; //广告栏图片
    private TextView skipText; //跳过按钮文本
    private int countdown;

    private GGDate ad;

    Timer timer = new Timer();
    private boolean isFirstLaunch = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        extractSearchDatabase();

        countdown = SKIP_SECONDS;
        skipText = (TextView) findViewById(R.id.tv_jump);
        adImage = (ImageView) findViewById(R.id.iv_gg);
        skipText.setText("跳过 " + countdown + "s");

        bindClickListeners();

        showAd();
        // The first tick comes after 1000 ms, then one every 1000 ms. countdown goes 3 → 2 (text
        // "跳过 2s"), then 2 → 1, then 1 → 0, which hides the skip text and calls enterInitialize.
        timer.schedule(countdownTask, 1000, 1000);
    }

    private void showAd() {
        // SplashGGData holds ads separated by "<~>". A missing or empty value shows no ad and
        // leaves ad null, so tapping the image does nothing.
        String adData = SpUtils.getInstance(this).getPreferences().getString("SplashGGData", "");
        if (!TextUtils.isEmpty(adData)) {
            String[] ads = AppUtil.splitNonEmpty(adData, "<~>");
            if (ads.length == 0) {
                return;
            }

            // The stored position rotates through the ads. With three ads and a stored 3, pos + 1
            // > 3 resets pos to 0, and 1 is saved for the next launch.
            int pos = SpUtils.getInstance(this).getPreferences().getInt("SplashGGPostion", 0);
            if (pos + 1 > ads.length) {
                pos = 0;
            }

            String[] fields = AppUtil.splitText(ads[pos], "<\\^>");
            // An ad needs at least five "<^>"-separated fields, in the order businessid, url,
            // name, numeric type and tourl. A shorter record shows nothing and does not advance
            // the position.
            if (fields.length >= 5) {
                ad = new GGDate();
                ad.businessid = fields[0];
                ad.url = fields[1];
                ad.name = fields[2];
                ad.type = AppUtil.parseInt(fields[3]);
                ad.tourl = fields[4];
                // 显示广告
                skipText.setVisibility(View.VISIBLE);
                // Glide loads ad.url and crops it to the ImageView's current width and height,
                // keeping the top.
                ImageUtils.loadUrl(this, ad.url, null)
                        .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new jp.wasabeef.glide.transformations.CropTransformation(com.bumptech.glide.Glide.get(this).getBitmapPool(), adImage.getWidth(), adImage.getHeight(), jp.wasabeef.glide.transformations.CropTransformation.CropType.TOP)})
                        .into(adImage);
                SpUtils.getInstance(this).putCache("SplashGGPostion", pos + 1);
            }
        }
    }

    private void bindClickListeners() {
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterInitialize();
            }
        });
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (ad != null) {
                        // MainActivity is started before ActivityRouter receives the ad's
                        // businessid, its type as text and its tourl.
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        ActivityRouter.route(SplashActivity.this, ad.businessid, ad.type + "", ad.tourl);
                        finish();
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        });
    }

    private void extractSearchDatabase() {
        // isFirstInApp defaults to true, so a fresh install unpacks the archive.
        isFirstLaunch = SpUtils.getInstance(this).getPreferences().getBoolean("isFirstInApp", true);
        String sdCardDir = Environment.getExternalStorageDirectory().getPath();
        if (isFirstLaunch) {
            String zipFilename = sdCardDir + "/search.zip";
            AssetCopier.copyAssetToStorage(getApplicationContext(), "search.zip");
            try {
                // The flag is cleared only after unzip succeeds. If unzip throws, the flag stays
                // true and the next launch copies and unpacks again.
                ZipUtil.unzip(zipFilename, sdCardDir);
                SpUtils.getInstance(this).putCache("isFirstInApp", false);
                ZipUtil.deleteFile(zipFilename);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.logInfo("=====databaseFilenamedatabaseFilename=====");
            }
            LogUtil.logInfo(zipFilename);
        }
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on every message, before the tick check.
            DefaultOptions.init(SplashActivity.this);
            if (msg.what == 1) {
                // tickText captures the countdown value before this tick's decrement.
                String tickText = "e" + countdown;
                countdown--;
                if (skipText != null) {
                    if (countdown == 0) {
                        skipText.setVisibility(View.GONE);
                    } else {
                        skipText.setText("跳过 " + countdown + "s");
                    }
                }
                if (countdown == 0) {
                    enterInitialize();
                }

                com.umeng.socialize.utils.g.b("112ewsqdsafd", tickText);
                LogUtil.logInfo("=======00000000====" + tickText);
            }
            super.handleMessage(msg);
        }
    };
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            // run() executes on the Timer's thread, so it touches no views and only posts message
            // 1 to handler.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };

    /**
     * Reached from the skip text or when countdown hits 0; cancelling the timer stops further
     * ticks.
     */
    private void enterInitialize() {
        startActivity(new Intent(this, InitializeActivity.class));
        finish();
        if (timer != null) timer.cancel();
    }

    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        View view = findViewById(R.id.rel);
        // Clearing the background resource drops the root view's drawable as the screen goes away.
        view.setBackgroundResource(0);
        // Left by back or otherwise during the countdown: no later tick may open InitializeActivity.
        timer.cancel();
        super.onDestroy();
    }
}
