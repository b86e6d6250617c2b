/* Stand-in for Google Play services' Api (com.google.android.gms.common.api), written from this app's callers: an API
   added to a GoogleApiClient (LocationServices.API, Games.API) that says whether a client may connect to it. */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class Api {

    /** Asked when a client holding this API connects: ConnectionResult.SUCCESS, or the error code that stops it. */
    protected int checkConnection(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
