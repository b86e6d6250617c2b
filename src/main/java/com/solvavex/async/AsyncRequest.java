package com.solvavex.async;

/**
 * A blocking unit of work, run off the main thread by {@link GenericTask}.
 *
 * @param <T> type of the result
 */
public interface AsyncRequest<T> {

    T execute();
}
