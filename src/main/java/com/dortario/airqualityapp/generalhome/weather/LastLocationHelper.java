/*
 * Gets one device location through Google Play services and turns it into a street address,
 * reporting each outcome to a single OnLocationUpdateStatus listener. The constructor builds the
 * GoogleApiClient on a background thread. googleApiConnectionAndRequestLocationUpdate connects it,
 * and onConnected calls that method again, which then checks Play services and location settings
 * and asks the fused provider for high-accuracy updates. Each location in the first result is
 * reverse-geocoded, after which updates are removed and the client is disconnected. The listener
 * must be set before any connection callback runs, because the callbacks use it without a null
 * check.
 */
package com.dortario.airqualityapp.generalhome.weather;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.dortario.airqualityapp.generalhome.Logger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LastLocationHelper implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public static final String TAG = "LocationHelper";
    /**
     * Request code for the Play services error dialog, so the activity can tell that result apart
     * from the settings dialog's code 8.
     */
    private static final int PLAY_SERVICES_REQUEST = 3;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private OnLocationUpdateStatus mOnLocationUpdateStatus;
    private Activity mActivity;
    /**
     * Assigned on the constructor's background thread, so it can still be null when the first
     * connection request arrives.
     */
    private GoogleApiClient googleApiClient;

    /**
     * A null activity fails at once through Preconditions. The fused client is built from the
     * application context, while the API client and dialogs use the activity itself.
     */
    public LastLocationHelper(Activity activity) {
        mActivity = Preconditions.checkNotNull(activity);
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity.getApplicationContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                initGoogleConnection();
            }
        }).start();
    }

    private void initGoogleConnection() {
        googleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        Logger.d(TAG, "Google API client initialize");
    }

    /**
     * Has three paths. With no client yet, it waits 2000 ms on the calling thread's Looper, builds
     * a client and calls itself again. With a client that is not connected, it only calls connect,
     * and the request goes on from onConnected. With a connected client, it goes straight to the
     * settings check and the location request. The no-argument Handler needs a Looper on the
     * calling thread.
     */
    public void googleApiConnectionAndRequestLocationUpdate() {
        Logger.d(TAG, "Google Api connection and request location update.");
        if (googleApiClient != null) {
            if (!googleApiClient.isConnected()) {
                Logger.d(TAG, "Google API client connect");
                googleApiClient.connect();
            } else {
                Logger.d(TAG, "Google API client already connected");
                startLocationConfigurationAndRequest();
            }
        } else {
            // client not built yet: build it and retry after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Building here fills the field before the retry, so the nested call takes one
                    // of the non-null branches and does not loop again.
                    initGoogleConnection();
                    googleApiConnectionAndRequestLocationUpdate();
                }
            }, 2000);
        }
    }

    /**
     * By now isConnected is true, so the call below goes straight to the settings check and the
     * location request.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.d(TAG, "onConnected");
        mOnLocationUpdateStatus.onGoogleConnect();

        googleApiConnectionAndRequestLocationUpdate();
    }

    /**
     * A suspended client reports not connected, so the call below issues connect again, and
     * onConnected resumes the flow.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Logger.d(TAG, "onConnectionSuspended");
        mOnLocationUpdateStatus.onGoogleConnectionSuspended(i);
        googleApiConnectionAndRequestLocationUpdate();
    }

    /**
     * No retry is made here; the failure is only passed on to the listener.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.d(TAG, "onConnectionFailed");
        mOnLocationUpdateStatus.onGoogleConnectionFailed(connectionResult);
    }

    /**
     * onLastLocationLoadFailed fires for a null location, and onLastLocationAddressLoadFailed
     * fires only when the geocoder throws IOException. An empty geocoder result triggers neither
     * callback.
     */
    public interface OnLocationUpdateStatus {
        void onGoogleConnect();

        void onGoogleConnectionSuspended(int i);

        void onGoogleConnectionFailed(ConnectionResult connectionResult);

        void onGoogleApiNotAvailable();

        void onLastLocationLoadFailed();

        void onLastLocationAddressLoadSuccess(Location location, Address address);

        void onLastLocationAddressLoadFailed();

    }

    /**
     * The helper keeps exactly one listener, so each call replaces the one before it.
     */
    public void setOnLocationStatusUpdateListener(OnLocationUpdateStatus onLocationUpdateStatus) {
        this.mOnLocationUpdateStatus = Preconditions.checkNotNull(onLocationUpdateStatus);
    }


    /**
     * Shows the Play services dialog or toast and reports onGoogleApiNotAvailable when the
     * services are missing. Otherwise it asks SettingsClient whether the same high-accuracy
     * request used later can be met. If so, updates start. If a resolution is possible, the system
     * dialog opens, but nothing here restarts the request afterwards. Status codes other than the
     * two handled are dropped silently.
     */
    public void startLocationConfigurationAndRequest() {
        if (!isGooglePlayServicesAvailable()) {
            mOnLocationUpdateStatus.onGoogleApiNotAvailable();
            return;
        }

        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder()
                        .addLocationRequest(createHighAccuracySettings());

        SettingsClient client = LocationServices.getSettingsClient(mActivity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> taskCheckLocationSettings) {
                try {
                    // getResult rethrows the task's failure as ApiException, which is how the
                    // switch below gets a status code. A SecurityException from
                    // startManualLocationUpdate when location permission is missing lands in the
                    // last catch.
                    LocationSettingsResponse response = taskCheckLocationSettings.getResult(ApiException.class);
                    Logger.d(TAG, "status: location services is satisfied start get TAG location");
                    startManualLocationUpdate();
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // request code 8 for the location settings resolution dialog
                                resolvable.startResolutionForResult(mActivity, 8);

                                Logger.d(TAG, "status: show resolution dialog");
                            } catch (IntentSender.SendIntentException e) {
                                Logger.d(TAG, "status: error just ignore");
                            } catch (ClassCastException e) {
                                Logger.d(TAG, "status: impossible error just ignore");
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Logger.d(TAG, "status: unavailable no possible fix");
                            break;
                    }
                } catch (SecurityException exception) {
                    Logger.d(TAG, "status: security exception message > " + exception.getMessage());
                    exception.printStackTrace();
                }
            }
        });


        // Scoped to the activity, so it is removed when the activity stops. It only logs, because
        // the complete listener above already handles the error.
        task.addOnFailureListener(mActivity, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Logger.d(TAG, "onFailure > " + exception.getMessage());
            }
        });
    }

    /**
     * Handles a null location by reporting onLastLocationLoadFailed. Otherwise it geocodes the
     * location and reports success only when an address comes back. When the address is null, only
     * a log line is written here, since getAddress has already reported the IOException case. The
     * geocoder call blocks the thread that delivered the location.
     */
    private void translateLocation(Location location) {
        if (location != null) {
            Address address = getAddress(location.getLatitude(), location.getLongitude());
            Logger.d(TAG, "translateLocation > latitude: " + String.valueOf(location.getLatitude()) + " longitude: " + String.valueOf(location.getLongitude()));
            if (address != null) {
                Logger.d(TAG, "translateLocation > address -> " + address.getCountryCode() + " -> " + address.getLocality() + " -> " + address.getCountryName());
                mOnLocationUpdateStatus.onLastLocationAddressLoadSuccess(location, address);
            } else {
                Logger.d(TAG, "translateLocation > address ->  is null cannot fetch current location ");
            }
        } else {
            mOnLocationUpdateStatus.onLastLocationLoadFailed();
            Logger.d(TAG, "translateLocation > last location is null");
        }
    }

    /**
     * Each location in a non-null result is translated, and then updates are removed and the
     * client disconnected. In practice only the first result is used, even though the request
     * allows two updates. Several locations in one batch are each translated, and the stop and
     * close calls simply repeat.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                Logger.d(TAG, "location result is null should retry");
            } else {
                for (Location location : locationResult.getLocations()) {
                    Logger.d(TAG, "location result first request location interval long/lat:" + String.valueOf(location.getLongitude()) + "-" + String.valueOf(location.getLatitude()));
                    translateLocation(location);
                    stopImmediatelyLocationUpdateRequest();
                    closeGoogleConnection();
                }

            }
        }
    };

    /**
     * A null Looper means results arrive on the calling thread's Looper. Without location
     * permission, the call throws the declared SecurityException.
     */
    private void startManualLocationUpdate() throws SecurityException {
        Task<Void> taskLocation = fusedLocationProviderClient.requestLocationUpdates(createHighAccuracySettings(), locationCallback, null);
        taskLocation.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.d(TAG, "startManualLocationUpdate > onSuccess");
            }
        });

        taskLocation.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Logger.d(TAG, "startManualLocationUpdate > onFailure > " + exception.getMessage());
            }
        });
    }

    /**
     * Can be called when no request is active. WeatherManager calls it directly before closing the
     * connection.
     */
    public void stopImmediatelyLocationUpdateRequest() {
        if (fusedLocationProviderClient != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            Logger.d(TAG, "stop immediately location update request");
        }
    }

    /**
     * Does nothing unless the client exists and is connected, so repeated calls from the location
     * callback loop do no harm.
     */
    public void closeGoogleConnection() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
            Logger.d(TAG, "Google API disconnect");
        }
    }

    /**
     * Asks for updates about every 5000 ms, never faster than 2000 ms, with GPS-level accuracy,
     * and stops on its own after 2 updates. The same request is used for the settings check and
     * for the real request, so the checked settings match what is asked for.
     */
    private LocationRequest createHighAccuracySettings() {
        return LocationRequest.create()
                .setInterval(5000)
                .setFastestInterval(2000)
                .setNumUpdates(2)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    }

    /**
     * Returns false on any code other than SUCCESS. A user-resolvable code shows Google's dialog
     * with request code 3, and any other code shows a long toast. Either way, this runs UI work on
     * the calling thread.
     */
    private boolean isGooglePlayServicesAvailable() {
        int error = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (error != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(error)) {
                GoogleApiAvailability.getInstance().getErrorDialog(mActivity, error, PLAY_SERVICES_REQUEST).show();
            } else {
                Toast.makeText(mActivity, "Google Play Services not available and not supported by this device", Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Asks the geocoder for at most one match and returns it, or null when the list is null or
     * empty. An IOException also returns null, after notifying the listener.
     */
    public Address getAddress(double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
        Address address = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            mOnLocationUpdateStatus.onLastLocationAddressLoadFailed();
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Reads the provider's cached last location without a new fix. A null cache reaches
     * translateLocation and is reported as onLastLocationLoadFailed.
     */
    private void getFirstLastLocation() throws SecurityException {
        fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                Logger.d(TAG, "on success get last location start translate location");
                translateLocation(location);
            }
        });

    }

    private boolean isClientLocationServicesAvailable(LocationSettingsStates states) {
        // The four booleans are joined with no separator, so usable GPS but unusable location logs
        // as truetruetruefalse.
        Logger.d(TAG, "is client location service available>" + String.valueOf(states.isGpsPresent() + String.valueOf(states.isGpsUsable() + String.valueOf(states.isLocationPresent() + String.valueOf(states.isLocationUsable())))));
        // True only when all four flags are true.
        return states.isGpsPresent() && states.isGpsUsable() && states.isLocationPresent() && states.isLocationUsable();
    }


}
