/*
 * Keeps the most recent device location for the whole process, taken from the platform
 * LocationManager rather than the Play services client. The constructor checks location
 * permission, seeds the value from the passive provider's last known fix, and registers one
 * listener for GPS and network updates. Each update replaces the held location and logs its
 * coordinates. getInstance builds a new instance until updates have been requested. release
 * unregisters the listener and drops the instance, so the next getInstance registers again.
 */
package fenvolix.com.android.object;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import fenvolix.com.android.BaseObject.BaseOnActivity;

/**
 * Process-wide holder that registers GPS and network updates once, until release, and keeps the
 * latest reported location.
 */
public class GetLocationHelper implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = GetLocationHelper.class.getSimpleName();

    private static GetLocationHelper instance;

    private GoogleApiClient googleApiClient;

    // Location updates intervals in ms
    private static int UPDATE_INTERVAL;
    /**
     * UPDATE_INTERVAL has no initializer and is never assigned, so it is 0. The updates therefore
     * ask for a minimum time of 0 ms, and only the 10 m distance in DISPLACEMENT limits them.
     */
    private static int FATEST_INTERVAL = 5000; // 5 sec
    private static int DISPLACEMENT = 10; // 10 meters

    /**
     * A Location with an empty provider reads as latitude and longitude 0.0. getCurrentLatLng
     * returns it until a real fix arrives, and the empty provider is what sets it apart from a
     * real fix.
     */
    private Location mLastLocation = new Location("");

    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    private Activity mAcvitiy;

    private LocationManager mLocationManager;

    private boolean mUpdatesRequested;

    private GetLocationHelper(Activity acvitiy) {
        mAcvitiy = acvitiy;

        mLocationManager = (LocationManager) mAcvitiy.getSystemService(Context.LOCATION_SERVICE);

        // If both fine and coarse permission are missing, no updates are registered. getInstance
        // then builds a new instance on a later call so they can be registered once granted.
        if (ActivityCompat.checkSelfPermission(mAcvitiy, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mAcvitiy, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission: keep an empty location
            mLastLocation = new Location("");
            return;
        }

        // The flag is set before registering, so it stays true even if both registrations throw,
        // and getInstance will not try again until release.
        mUpdatesRequested = true;
        try {
            // Start from the last known location, if any, until the first update arrives.
            Location lastKnown = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (lastKnown != null) {
                mLastLocation = lastKnown;
            }
            // The GPS registration has its own catch, for example on a device without a GPS
            // provider, so the network provider is still registered afterwards.
            try {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, DISPLACEMENT, mLocationListener);
            } catch (Exception ex) {
                Log.e("", "ex = " + ex.toString());
            }
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, DISPLACEMENT, mLocationListener);
        } catch (Exception ex) {
            Log.e("", "ex = " + ex.toString());
        }
    }

    /**
     * The first Activity passed once location permission is granted is kept until release; later
     * arguments are ignored.
     */
    public static GetLocationHelper getInstance(Activity activity) {
        if (instance == null || !instance.mUpdatesRequested) {
            instance = new GetLocationHelper(activity);
        }
        return instance;
    }

    /**
     * Stops the updates and drops the held Activity; the next getInstance registers them again.
     */
    public static void release() {
        if (instance != null) {
            // The same listener object that was registered must be passed here for the updates to
            // stop.
            instance.mLocationManager.removeUpdates(instance.mLocationListener);
            instance = null;
        }
    }

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            // Every update overwrites the previous location, whichever provider sent it, so a
            // coarser network fix can replace a GPS fix.
            mLastLocation = location;
            displayLocation();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    private void displayLocation() {
        if (mLastLocation != null) {
            double latitude = mLastLocation.getLatitude();
            double longitude = mLastLocation.getLongitude();
            BaseOnActivity.getInstance().Log("latitude = " + latitude + " , longitude = " + longitude);

        } else {
            BaseOnActivity.getInstance().Log("(Couldn't get the location. Make sure location is enabled on the device)");
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        BaseOnActivity.getInstance().Log("Connection failed =" + connectionResult.getErrorCode());
        Toast.makeText(mAcvitiy, "Connection failed = = " + connectionResult.getErrorCode(), Toast.LENGTH_LONG).show();
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        // Returns true only when Play services reports SUCCESS. A user-recoverable error shows the
        // resolution dialog, and any other error finishes the held Activity. Both return false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mAcvitiy);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, mAcvitiy, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(mAcvitiy, "This device is not supported.", Toast.LENGTH_LONG).show();
                mAcvitiy.finish();
            }
            return false;
        }
        return true;
    }

    public void onStop() {
        if (this.googleApiClient != null) {
            if (this.googleApiClient.isConnected()) {
            }
        }
    }

    public void onResume() {
        if (mLastLocation != null) {
        }
    }

    /**
     * Returns the held Location object itself, which is the empty 0.0 location when no fix has
     * been received.
     */
    @SuppressLint("MissingPermission")
    public Location getCurrentLatLng() {
        return mLastLocation;
    }

    private void handleLocationChanged(Location location) {
    }
}
