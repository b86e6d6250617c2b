/* Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api), written from this app's
   callers: a client built from its APIs and listeners; connect() completes on the main looper, calling onConnected
   or, when one of its APIs refuses (e.g. Games.API with no signed-in player), onConnectionFailed. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleApiClient {

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;
    private int attempt;

    GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = new ArrayList<Api>(builder.apis);
        this.connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public synchronized boolean isConnected() {
        return state == CONNECTED;
    }

    public synchronized boolean isConnecting() {
        return state == CONNECTING;
    }

    /** Starts connecting; the outcome is reported to the listeners from the main looper. */
    public void connect() {
        final int thisAttempt;
        synchronized (this) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            thisAttempt = ++attempt;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(thisAttempt);
            }
        });
    }

    public void disconnect() {
        synchronized (this) {
            state = DISCONNECTED;
            attempt++;
        }
    }

    private void finishConnect(int thisAttempt) {
        int error = ConnectionResult.SUCCESS;
        synchronized (this) {
            if (thisAttempt != attempt || state != CONNECTING) {
                return;
            }
            for (Api api : apis) {
                error = api.checkConnection(context);
                if (error != ConnectionResult.SUCCESS) {
                    break;
                }
            }
            state = error == ConnectionResult.SUCCESS ? CONNECTED : DISCONNECTED;
        }
        if (error == ConnectionResult.SUCCESS) {
            for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        } else {
            ConnectionResult result = new ConnectionResult(error);
            for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        /**
         * Nothing in this stub calls onConnectionSuspended, so a client stays connected until
         * disconnect; the real client calls it when its link to Play services is lost.
         */
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Unlike Play services, whose Builder.build refuses a builder with no API added, this stub
         * builds such a client, and connecting it always succeeds since finishConnect then has no
         * API to check.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
