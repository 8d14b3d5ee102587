package com.galbevio.ykt.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs call() on a background thread and reports back on the main thread: onPreExecute runs on
 * the thread that calls execute(), then onSuccess (or onException, also for anything thrown by
 * onPreExecute or onSuccess) and finally onFinally are posted to the main looper. After
 * cancel() no callback runs. A finished task may be executed again.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable r) {
            final Thread thread = new Thread(r, "SafeAsyncTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile Run current;

    public void execute() {
        final Run run = new Run();
        current = run;
        try {
            onPreExecute();
        } catch (Exception e) {
            run.deliver(null, e);
            return;
        }
        run.future = EXECUTOR.submit(run);
    }

    public boolean isRunning() {
        final Run run = current;
        return run != null && !run.done && !run.cancelled;
    }

    public void cancel(final boolean mayInterruptIfRunning) {
        final Run run = current;
        if (run != null && !run.done) {
            run.cancelled = true;
            if (run.future != null) {
                run.future.cancel(mayInterruptIfRunning);
            }
        }
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(final ResultT result) throws Exception {
    }

    protected void onException(final Exception e) throws RuntimeException {
    }

    protected void onFinally() throws RuntimeException {
    }

    /**
     * One execution: its own main-thread handler and cancel flag, so a cancelled or finished run
     * cannot touch a later one.
     */
    private final class Run implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        volatile boolean cancelled;
        volatile boolean done;
        volatile Future<?> future;

        @Override
        public void run() {
            ResultT result = null;
            Exception error = null;
            try {
                result = call();
            } catch (Exception e) {
                error = e;
            } catch (Error e) {
                error = new RuntimeException(e);
            }
            deliver(result, error);
        }

        void deliver(final ResultT result, final Exception error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        return;
                    }
                    Exception failure = error;
                    if (failure == null) {
                        try {
                            onSuccess(result);
                        } catch (Exception e) {
                            failure = e;
                        }
                    }
                    try {
                        if (failure != null) {
                            onException(failure);
                        }
                    } finally {
                        done = true;
                        onFinally();
                    }
                }
            });
        }
    }
}
