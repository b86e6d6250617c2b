/* Stand-in for Google Play services' Status (com.google.android.gms.common.api), written from this app's callers:
   the status code of a Result (callers compare getStatusCode() with GamesStatusCodes.STATUS_OK). */
package com.google.android.gms.common.api;

public final class Status implements Result {

    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode) {
        this(statusCode, null);
    }

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + (statusMessage != null ? ", message=" + statusMessage : "") + "}";
    }
}
