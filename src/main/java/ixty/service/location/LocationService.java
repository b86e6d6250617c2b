package ixty.service.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import ixty.internal.RestAPI;
import ixty.util.DependencyChecker;
import ixty.util.IxtyLog;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The LocationService wraps the fused location API from Google Play Services and provides the
 * last known device location (if possible).
 * <p/>
 * <b>Usage:</b>
 * <p/>
 * Initialization (e.g Activity.onCreate)
 * <pre>
 *     <code>
 *     LocationService instance = new LocationService(this);
 *     </code>
 * </pre>
 * <p/>
 * Request location (e.g Activity.onResume, to refresh location after each resume)
 * <pre>
 *     <code>
 *     instance.requestLocation(callback)
 *     </code>
 * </pre>
 * <p/>
 * Disconnect {@code Google API Client} (e.g Activity.onPause, to disconnect to
 * {@see com.google.android.gms.common.api.GoogleApiClient})
 * <pre>
 *     <code>
 *     instance.disconnect()
 *     </code>
 * </pre>
 *
 * @see LocationService#requestLocation(LocationCallback)
 * @see LocationCallback
 */
public class LocationService {
    /**
     * Checked by name so the client is built only when Play Services location is on the classpath.
     * Otherwise apiClient stays null and every request is answered with null.
     */
    private static final String LOCATION_SERVICES_CLASSNAME = "com.google.android.gms.location.LocationServices";

    private GoogleApiClient apiClient;
    private Deque<LocationCallback> callbackQueue = new LinkedList<LocationCallback>();
    /**
     * Null until checkConnection or a listener callback sets it. flushQueue logs it, so it must be
     * set before flushQueue runs.
     */
    private ConnectionState state;

    /**
     * Initialize and connect GoogleApiClient if Location Services are present.
     *
     * @param context Application context, which is needed to initialize GoogleApiClient. The context
     *                can't be null.
     */
    public LocationService(Context context) {
        if (DependencyChecker.isClassPresent(LOCATION_SERVICES_CLASSNAME)) {
            GoogleApiClientListener googleApiClientListener = new GoogleApiClientListener();
            this.apiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(googleApiClientListener)
                    .addOnConnectionFailedListener(googleApiClientListener)
                    .addApi(LocationServices.API)
                    .build();
            if (this.apiClient != null) {
                this.apiClient.connect();
            }
        } else {
            this.apiClient = null;
        }
    }

    /**
     * Queued callbacks are answered only in CONNECTED or UNAVAILABLE. In DISCONNECTED or
     * CONNECTING the queue is kept for onConnected or a failure callback to flush.
     */
    private void flushQueue() {
        if (this.callbackQueue.size() >= 1) {
            IxtyLog.d("Current Google API Client state: %s", this.state.toString());

            // Prepare new response for Callback.
            final RestAPI.Location location;
            switch (this.state) {
                case CONNECTED:
                    // The location is read once on the calling thread, and that one value goes to
                    // every callback drained below.
                    location = getLocation();
                    break;
                case UNAVAILABLE:
                    location = null;
                    break;
                default:
                    return;
            }

            // The run() method has access to location variable.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        LocationCallback callback;
                        synchronized (callbackQueue) {
                            // push adds at the head and poll takes from the head, so the most
                            // recent request is answered first.
                            callback = callbackQueue.poll();
                        }
                        if (callback == null) {
                            break;
                        }
                        callback.onLocation(location);
                    }
                }
            }).start();
        }
    }

    /**
     * Ping for location if possible. This method needs to be called from onResume() life cycle
     * callback.
     */
    public void requestLocation(LocationCallback callback) {
        IxtyLog.d("Location API - requestLocation has been called.");
        // Refreshes the state before the push so flushQueue sees it. A disconnected client is also
        // told to connect again here.
        checkConnection();
        synchronized (this.callbackQueue) {
            this.callbackQueue.push(callback);
        }
        flushQueue();
    }

    /**
     * Get actual location or location recently requested by some other application from the device.
     */
    private RestAPI.Location getLocation() {
        RestAPI.Location pos;
        // Returns null when no last location is known. Callers then receive null.
        Location l = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (l != null) {
            pos = new RestAPI.Location();
            pos.latitude = l.getLatitude();
            pos.longitude = l.getLongitude();
        } else {
            IxtyLog.w("User probably doesn't have permission to share his location or has disabled wifi/data/gps.");
            pos = null;
        }
        return pos;
    }

    /**
     * The method disconnects the active connection to Google Api / Location Api. This is safe
     * if yet connection has been established otherwise nothing will happen. It's recommended to
     * call this method from onPause life cycle callback.
     */
    public void disconnect() {
        // Only a client that is already connected is disconnected. One still connecting is left as
        // it is.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            this.apiClient.disconnect();
            this.state = ConnectionState.DISCONNECTED;
        }
    }

    /**
     * Update the connection state and connect to the API if required.
     */
    private void checkConnection() {
        if (this.apiClient == null) {
            this.state = ConnectionState.UNAVAILABLE;
            IxtyLog.w("Can't connect to Google Play Services.");
        } else if (this.apiClient.isConnected()) {
            this.state = ConnectionState.CONNECTED;
        } else if (this.apiClient.isConnecting()) {
            this.state = ConnectionState.CONNECTING;
        } else {
            // The outcome of this connect arrives later through GoogleApiClientListener, and that
            // listener flushes the queue.
            this.state = ConnectionState.DISCONNECTED;
            this.apiClient.connect();
        }
    }

    enum ConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED, UNAVAILABLE
    }

    private class GoogleApiClientListener implements
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle bundle) {
            IxtyLog.d("Successfully connected to Google Play Services.");
            state = ConnectionState.CONNECTED;
            flushQueue();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            IxtyLog.w("Connection to Google Play Services has been interrupted.");
            // A suspension is treated as unavailable, so waiting callbacks get null rather than
            // waiting for a reconnect.
            state = ConnectionState.UNAVAILABLE;
            flushQueue();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
                IxtyLog.e("Location API is not available.");
            } else {
                IxtyLog.e("Connection to Google Play Services has failed.");
            }
            // Every kind of failure answers the waiting callbacks with null.
            state = ConnectionState.UNAVAILABLE;
            flushQueue();
        }

    }


}
