package com.swrve.sdk;

public class SwrveFactory extends SwrveFactoryBase {
    /**
     * Create a Swrve instance, or return a dummy instance if the device doesn't support the Swrve SDK.
     */
    public static ISwrve createInstance() {
        // Callers always get a non-null ISwrve, real or empty, depending on the API level check.
        if (SwrveFactory.sdkAvailable()) {
            return new Swrve();
        } else {
            return new SwrveEmpty();
        }
    }
}
