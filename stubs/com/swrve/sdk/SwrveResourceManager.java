/* Stand-in for the Swrve SDK's SwrveResourceManager (com.swrve.sdk), written from this app's callers:
   holds the remote resources by id; it fetches none, so it is empty unless a test puts some. */
package com.swrve.sdk;

import java.util.HashMap;
import java.util.Map;

public class SwrveResourceManager {

    private final Map<String, SwrveResource> resources = new HashMap<String, SwrveResource>();

    public SwrveResourceManager() {
    }

    /** A copy of the resources held, by resource id. */
    public synchronized Map<String, SwrveResource> getResources() {
        return new HashMap<String, SwrveResource>(resources);
    }

    /** For tests: hold this resource under this id (replaces one held under the same id). */
    public synchronized void putResource(String resourceId, SwrveResource resource) {
        resources.put(resourceId, resource);
    }

    /** For tests: drop every resource held. */
    public synchronized void clearResources() {
        resources.clear();
    }
}
