/* Stand-in for Play Games' GamesStatusCodes (com.google.android.gms.games), written from this app's callers:
   the status code of a successful Games result. */
package com.google.android.gms.games;

public final class GamesStatusCodes {

    public static final int STATUS_OK = 0;
}
