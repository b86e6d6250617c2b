/* Stand-in for the BaseGameUtils sample's BaseGameActivity (com.google.example.games.basegameutils), written from this
   app's callers: a support FragmentActivity holding a Games GoogleApiClient. onStart reconnects a player who signed in
   before; beginUserInitiatedSignIn signs in the stand-in's local player (LocalPlayGames) and connects; the outcome
   arrives through onSignInSucceeded / onSignInFailed. */
package com.google.example.games.basegameutils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LocalPlayGames;

public abstract class BaseGameActivity extends FragmentActivity {

    private GoogleApiClient apiClient;
    private boolean userInitiatedSignIn;
    private boolean signInError;

    private final SignInListener signInListener = new SignInListener();

    public GoogleApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(Games.API)
                    .addConnectionCallbacks(signInListener)
                    .addOnConnectionFailedListener(signInListener)
                    .build();
        }
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /** The user asked to sign in: the local player signs in and the client connects. */
    public void beginUserInitiatedSignIn() {
        GoogleApiClient client = getApiClient();
        signInError = false;
        if (client.isConnected()) {
            onSignInSucceeded();
            return;
        }
        LocalPlayGames.signIn(this);
        userInitiatedSignIn = true;
        if (!client.isConnecting()) {
            client.connect();
        }
    }

    /** True when the last sign-in the user asked for failed. */
    public boolean hasSignInError() {
        return signInError;
    }

    public abstract void onSignInFailed();

    public abstract void onSignInSucceeded();

    @Override
    protected void onStart() {
        super.onStart();
        getApiClient().connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (apiClient != null) {
            apiClient.disconnect();
        }
    }

    private final class SignInListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle connectionHint) {
            userInitiatedSignIn = false;
            signInError = false;
            onSignInSucceeded();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            getApiClient().connect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            if (userInitiatedSignIn) {
                signInError = true;
            }
            userInitiatedSignIn = false;
            onSignInFailed();
        }
    }
}
