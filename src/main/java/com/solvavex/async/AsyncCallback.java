package com.solvavex.async;

/**
 * Carries the result of a piece of work back to the one who asked for it.
 *
 * @param <T> type of the result
 */
public interface AsyncCallback<T> {

    void onFinish(T result);
}
