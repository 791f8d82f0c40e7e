/*
 * Stand-in for the AnyChat Core SDK (not served): the helper that shows a user's video on a surface
 * the application binds. The stand-in keeps the bound surfaces and the user shown on each; it draws
 * nothing (there is no video).
 */
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

public class AnyChatVideoHelper {

    private final List<SurfaceHolder> holders = new ArrayList<SurfaceHolder>();
    private final List<Integer> users = new ArrayList<Integer>();

    // returns the index of the bound surface
    public int bindVideo(SurfaceHolder holder) {
        holders.add(holder);
        users.add(null);
        return holders.size() - 1;
    }

    public void SetVideoUser(int index, int userid) {
        if (index >= 0 && index < users.size()) {
            users.set(index, userid);
        }
    }

    // the user shown on surface index, null when none
    public Integer getVideoUser(int index) {
        return index >= 0 && index < users.size() ? users.get(index) : null;
    }
}
