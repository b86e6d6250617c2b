/*
 * Lazily creates one shared Otto Bus; onDestroy drops it, so the next get() builds a fresh bus.
 */
package com.solvavex.android.util;

import com.squareup.otto.Bus;

public class GlobalEventBus {

    private static Bus eventBus;

    public static Bus get(){
        if(null == eventBus){
            eventBus = new Bus();
        }
        return eventBus;
    }

    public static void onDestroy() {
        eventBus = null;
    }
}
