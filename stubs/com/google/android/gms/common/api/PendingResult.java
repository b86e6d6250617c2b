/* Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), written from this app's
   callers: a result still to come, handed to the ResultCallback set on it (on the main thread). */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {

    void setResultCallback(ResultCallback<? super R> callback);
}
