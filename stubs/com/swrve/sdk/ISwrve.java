/* Stand-in for the Swrve SDK's ISwrve interface (com.swrve.sdk), written from this app's callers:
   the lifecycle calls BaseActivity forwards to the instance made by SwrveFactory.createInstance(). */
package com.swrve.sdk;

public interface ISwrve {

    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();
}
