/* Stand-in for Google Play services' Status (com.google.android.gms.common.api), written from this app's callers:
   the status code of a Result (callers compare getStatusCode() with GamesStatusCodes.STATUS_OK). */
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
