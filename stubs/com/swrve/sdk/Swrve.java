/* Stand-in for the Swrve SDK's Swrve instance (com.swrve.sdk), written from this app's callers:
   keeps the lifecycle calls it gets (in order) for tests to read; talks to no server. */
package com.swrve.sdk;

import java.util.ArrayList;
import java.util.List;

public class Swrve implements ISwrve {

    private final List<String> lifecycleCalls = new ArrayList<String>();

    public Swrve() {
    }

    @Override
    public synchronized void onResume() {
        lifecycleCalls.add("onResume");
    }

    @Override
    public synchronized void onPause() {
        lifecycleCalls.add("onPause");
    }

    @Override
    public synchronized void onDestroy() {
        lifecycleCalls.add("onDestroy");
    }

    @Override
    public synchronized void onLowMemory() {
        lifecycleCalls.add("onLowMemory");
    }

    /** Names of the lifecycle methods called so far, in order. */
    public synchronized List<String> getLifecycleCalls() {
        return new ArrayList<String>(lifecycleCalls);
    }
}
