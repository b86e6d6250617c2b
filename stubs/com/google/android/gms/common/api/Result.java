/* Stand-in for Google Play services' Result (com.google.android.gms.common.api), written from this app's callers:
   anything delivered through a PendingResult carries a Status. */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
