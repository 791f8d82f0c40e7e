/*
 * Stand-in for the Umeng share SDK (UMShare 6.x, not served): global share settings.
 * dialog = the progress dialog the app hands over for the SDK to show while sharing; the stand-in
 * keeps it but shares nothing over the network, so it never shows it.
 */
package com.umeng.socialize;

import android.app.Dialog;

public class Config {

    public static Dialog dialog;
}
