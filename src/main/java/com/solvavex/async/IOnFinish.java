package com.solvavex.async;

/**
 * Completion (or listener) callback with a single value.
 *
 * @param <T> type of the value
 */
public interface IOnFinish<T> {

    void onFinish(T result);
}
