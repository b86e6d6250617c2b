/* Stand-in for Google Play services' ResultCallback (com.google.android.gms.common.api), written from this app's
   callers: receives the Result of a PendingResult on the main thread. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
