/*
 * Asks the GPS provider for updates on the main looper and races them against a delayed timeout.
 * The first fix cancels the timeout and, unless keepUpdating is set, stops the updates. If the
 * timeout fires first, it stops the updates and reports notFoundLocation. Callers check isOpenGPS,
 * call setCallback and then StartLocation; every path uses the callback, so it must be set first.
 */
package gov.jalbera.nhsag2020;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the user's position through the GPS provider. Without a fix within TIMEOUT_MS, or without
 * the permission, the callback hears notFoundLocation.
 */
public class GPSLocation {
    public static final long TIMEOUT_MS = 15000;

    public interface onGPSCallback {
        void onLocation(Location location);
        void notFoundLocation();
    }

    private LocationManager manager;
    private boolean keepUpdating;
    private onGPSCallback callback = null;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Fires only when no fix arrived within TIMEOUT_MS, because the first fix removes it from the
     * handler.
     */
    private Runnable timeout = new Runnable() {
        public void run() {
            manager.removeUpdates(listener);
            callback.notFoundLocation();
        }
    };

    private LocationListener listener = new LocationListener() {
        public void onLocationChanged(Location location) {
            handler.removeCallbacks(timeout);
            if (!keepUpdating)
                manager.removeUpdates(this);
            callback.onLocation(location);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) { }
        public void onProviderEnabled(String provider) { }
        public void onProviderDisabled(String provider) { }
    };

    /**
     * keepUpdating: report every new position, not only the first.
     */
    public GPSLocation(Activity activity, boolean keepUpdating) {
        this.manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        this.keepUpdating = keepUpdating;
    }

    public boolean isOpenGPS() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setCallback(onGPSCallback callback) {
        this.callback = callback;
    }

    public void StartLocation() {
        try {
            // Zero time and zero distance ask for every update. The timeout is scheduled only once
            // the request has been accepted.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
            handler.postDelayed(timeout, TIMEOUT_MS);
        } catch (SecurityException e) {
            callback.notFoundLocation();
        }
    }
}
