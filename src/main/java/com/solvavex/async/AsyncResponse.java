package com.solvavex.async;

/**
 * Base class of the results an {@link AsyncRequest} hands back.
 */
public class AsyncResponse {

    public AsyncResponse() {
    }
}
