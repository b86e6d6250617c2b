package com.solvavex.async;

import android.os.AsyncTask;

/**
 * Runs a {@link Runnable} on a background thread; {@link #onPostExecute(Void)} follows on the main thread.
 */
public class SimpleTask extends AsyncTask<Void, Void, Void> {

    private final Runnable runnable;

    public SimpleTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (runnable != null) {
            runnable.run();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
