/* Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location), written from this
   app's callers: getLastLocation(GoogleApiClient), the newest last-known fix of the platform's location providers. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    Location getLastLocation(GoogleApiClient client);
}
