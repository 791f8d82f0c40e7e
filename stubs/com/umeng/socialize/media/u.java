/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): the Sina Weibo callback screen, under
 * the name the app uses (u); the app's WBShareActivity extends it. The Weibo client would return to
 * it after a share; the stand-in has no Weibo client, so it only closes itself.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class u extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
