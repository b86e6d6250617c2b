package ixty.service.location;

import ixty.internal.RestAPI;

/**
 * LocationService calls this from a background thread it starts, not from the thread that made the
 * request.
 */
public interface LocationCallback {
    /**
     * Callback is called after response from {@link LocationService}'s {@code requestLocation}
     * method.
     *
     * @param location lat, lng of device position, or null if not available.
     */
    void onLocation(RestAPI.Location location);
}
