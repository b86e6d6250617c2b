/* Stand-in for the Swrve SDK's SwrveEmpty (com.swrve.sdk), written from this app's callers:
   the do-nothing instance SwrveFactory hands out where the SDK is not available. */
package com.swrve.sdk;

public class SwrveEmpty implements ISwrve {

    public SwrveEmpty() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }
}
