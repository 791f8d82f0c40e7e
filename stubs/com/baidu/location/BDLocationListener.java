/*
 * Stand-in for the Baidu location SDK (v6-era API, not served): receives the location answer.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
