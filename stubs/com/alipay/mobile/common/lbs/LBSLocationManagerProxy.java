// Stand-in for mPaaS LBS's LBSLocationManagerProxy, fed by Android's LocationManager: one fix per request
// (the freshest last-known fix, else the next update of an enabled provider), geocoded with Geocoder, told to
// the listener on the main thread. Failures: 12 no location permission, 13 no enabled provider, 14 timeout.
package com.alipay.mobile.common.lbs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class LBSLocationManagerProxy {
    public static final int ERROR_NO_PERMISSION = 12;
    public static final int ERROR_NO_PROVIDER = 13;
    public static final int ERROR_TIMEOUT = 14;
    private static final long TIMEOUT_MS = 30000;
    private static final LBSLocationManagerProxy INSTANCE = new LBSLocationManagerProxy();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LBSLocationManagerProxy getInstance() {
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(Context context, final LBSLocationListener listener) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(listener, ERROR_NO_PERMISSION);
            return;
        }
        final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
        }
        if (best != null) {
            deliver(app, best, listener);
            return;
        }
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
        if (provider == null) {
            fail(listener, ERROR_NO_PROVIDER);
            return;
        }
        final boolean[] done = {false};
        final LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (done[0]) return;
                done[0] = true;
                manager.removeUpdates(this);
                deliver(app, location, listener);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (done[0]) return;
                done[0] = true;
                manager.removeUpdates(updates);
                listener.onLocationFailed(ERROR_TIMEOUT);
            }
        }, TIMEOUT_MS);
    }

    private void fail(final LBSLocationListener listener, final int code) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationFailed(code);
            }
        });
    }

    private void deliver(final Context context, final Location location, final LBSLocationListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LBSLocation result = new LBSLocation();
                result.setLatitude(location.getLatitude());
                result.setLongitude(location.getLongitude());
                result.setAccuracy(location.getAccuracy());
                result.setTime(location.getTime());
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> addresses = new Geocoder(context, Locale.getDefault())
                                .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                        if (addresses != null && !addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            result.setProvince(address.getAdminArea());
                            result.setCity(address.getLocality());
                            result.setDistrict(address.getSubLocality());
                            result.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                        }
                    }
                } catch (Exception ignored) {
                    // no geocoder service: the fix goes out without place names
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLocationUpdate(result);
                    }
                });
            }
        }, "lbs-geocode").start();
    }
}
