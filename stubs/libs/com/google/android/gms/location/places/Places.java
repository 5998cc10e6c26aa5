// Stand-in for play-services-places (<= 15) Places: the two API constants a GoogleApiClient adds.
// Their client serves no place data; it connects without Google Play services.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public class Places {

    public static final Api<PlacesOptions> GEO_DATA_API = new Api<>("Places.GEO_DATA_API",
            new PlacesClientBuilder(), new Api.ClientKey<PlacesClient>());

    public static final Api<PlacesOptions> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API",
            new PlacesClientBuilder(), new Api.ClientKey<PlacesClient>());

    private Places() {
    }

    private static final class PlacesClientBuilder extends Api.AbstractClientBuilder<PlacesClient, PlacesOptions> {

        @Override
        public PlacesClient buildClient(Context context, Looper looper, ClientSettings clientSettings,
                                        PlacesOptions options,
                                        GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                        GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            // Ignores the context, settings, options and failure listener; the library's builder
            // makes a client that binds to Google Play services.
            return new PlacesClient(looper, connectionCallbacks);
        }
    }

    /**
     * Reports a successful binding on the client's looper when asked to connect, and reports
     * itself connected when the GoogleApiClient then asks for the remote service.
     */
    private static final class PlacesClient implements Api.Client {

        private final Handler mHandler;
        private final GoogleApiClient.ConnectionCallbacks mConnectionCallbacks;
        private volatile boolean mConnecting;
        private volatile boolean mConnected;

        PlacesClient(Looper looper, GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
            mHandler = new Handler(looper);
            mConnectionCallbacks = connectionCallbacks;
        }

        @Override
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            mConnecting = true;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mConnecting) {
                        return;
                    }
                    // Reports success without binding any service, where the library's client
                    // binds to Google Play services and may report a failure.
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                }
            });
        }

        @Override
        public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mConnecting) {
                        return;
                    }
                    mConnecting = false;
                    mConnected = true;
                    mConnectionCallbacks.onConnected(null);
                }
            });
        }

        @Override
        public void disconnect() {
            mConnecting = false;
            mConnected = false;
        }

        @Override
        public boolean isConnected() {
            return mConnected;
        }

        @Override
        public boolean isConnecting() {
            return mConnecting;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            // False here, so no Google Play services check applies; the library's clients require
            // Google Play services.
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            // Null here; the library's client returns the binder of its bound service.
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
