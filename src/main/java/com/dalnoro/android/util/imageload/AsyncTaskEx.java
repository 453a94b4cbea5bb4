package com.dalnoro.android.util.imageload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A task run in the background like AsyncTask, but on a pool of its own, so list icons load side
 * by side without holding up the app's AsyncTasks.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    private volatile boolean _cancelled;
    private Future<?> _future;

    protected abstract Result doInBackground(Params... params);

    public final synchronized AsyncTaskEx<Params, Progress, Result> execute(final Params... params) {
        _future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }

    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
        _cancelled = true;
        return _future == null || _future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return _cancelled;
    }
}
