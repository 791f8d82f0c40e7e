/*
 * Stand-in for the AnyChat Core SDK (not served): the helper that shows a user's video on a surface
 * the application binds. The stand-in counts the bound surfaces; it draws nothing (there is no video).
 */
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {

    private final List<SurfaceHolder> holders = new ArrayList<SurfaceHolder>();

    // returns the index of the bound surface
    public int bindVideo(SurfaceHolder holder) {
        holders.add(holder);
        return holders.size() - 1;
    }

    public void SetVideoUser(int index, int userid) {
    }
}
