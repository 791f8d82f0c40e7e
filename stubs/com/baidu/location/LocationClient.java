/*
 * Stand-in for the Baidu location SDK (v6-era API, not served; the real one needs its native library
 * and service): start() answers the registered listeners ONCE, on the main thread, with Android's last
 * known location (GPS when the option allows it, else network) and, when asked for the address, the
 * province/city/address android.location.Geocoder gives for it (null when it gives none). With no
 * fix (or no permission) the answer has locType BDLocation.TypeNone and 0,0. The lookup runs on a
 * worker thread; stop() before the answer drops it. Coordinates are Android's (WGS84), whatever
 * coorType says.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Geocoder geocoder;
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.geocoder = new Geocoder(this.context, Locale.SIMPLIFIED_CHINESE);
    }

    // the Geocoder the address lookup uses (a test may feed it through its shadow)
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final LocationClientOption opt = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(opt);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;
                        }
                        for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                            l.onReceiveLocation(location);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate(LocationClientOption opt) {
        BDLocation result = new BDLocation();
        Location fix = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                if (opt.openGps) {
                    fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                if (fix != null) {
                    result.locType = BDLocation.TypeGpsLocation;
                } else {
                    fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (fix != null) {
                        result.locType = BDLocation.TypeNetWorkLocation;
                    }
                }
            }
        } catch (SecurityException e) {
            fix = null;
        } catch (IllegalArgumentException e) {
            // provider unknown on this device
        }
        if (fix == null) {
            result.locType = BDLocation.TypeNone;
            result.time = formatTime(System.currentTimeMillis());
            return result;
        }
        result.time = formatTime(fix.getTime());
        result.latitude = fix.getLatitude();
        result.longitude = fix.getLongitude();
        result.radius = fix.getAccuracy();
        result.speed = fix.getSpeed();
        result.direction = fix.getBearing();
        if (fix.getExtras() != null) {
            result.satelliteNumber = fix.getExtras().getInt("satellites", 0);
        }
        if (opt.isNeedAddress) {
            try {
                List<Address> addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    result.province = a.getAdminArea();
                    result.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                // geocoder not answering: no address
            }
        }
        return result;
    }

    private static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
