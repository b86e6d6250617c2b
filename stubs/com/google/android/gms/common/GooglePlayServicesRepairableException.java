/* Stand-in for Google Play services' GooglePlayServicesRepairableException (com.google.android.gms.common), written
   from this app's callers: the checked exception they catch around AdvertisingIdClient.getAdvertisingIdInfo. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
