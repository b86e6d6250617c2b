package com.solvavex.async;

import android.os.AsyncTask;

/**
 * Runs an {@link AsyncRequest} on a background thread and hands its result to the
 * {@link AsyncCallback} on the main thread.
 *
 * usage: new GenericTask&lt;T&gt;(callback).execute(request);
 *
 * @param <T> type of the result
 */
public class GenericTask<T> extends AsyncTask<AsyncRequest<T>, Void, T> {

    private final AsyncCallback<T> callback;

    public GenericTask(AsyncCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected T doInBackground(AsyncRequest<T>... requests) {
        return requests[0].execute();
    }

    @Override
    protected void onPostExecute(T result) {
        if (callback != null) {
            callback.onFinish(result);
        }
    }
}
