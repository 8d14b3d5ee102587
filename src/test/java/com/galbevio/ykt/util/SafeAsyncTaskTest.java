package com.galbevio.ykt.util;

import com.galbevio.ykt.AppTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The task runs call() off the main thread and reports back on it; a finished task runs again. */
public class SafeAsyncTaskTest extends AppTestBase {

    private final List<String> calls = new ArrayList<>();

    private SafeAsyncTask<String> task(final boolean fail) {
        return new SafeAsyncTask<String>() {
            @Override
            public String call() throws Exception {
                if (fail) {
                    throw new java.io.IOException("down");
                }
                return Thread.currentThread().getName();
            }

            @Override
            protected void onSuccess(String result) throws Exception {
                calls.add("success:" + !result.equals(Thread.currentThread().getName()));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                calls.add("exception:" + e.getMessage());
            }

            @Override
            protected void onFinally() throws RuntimeException {
                calls.add("finally");
            }
        };
    }

    @Test
    public void successThenFinallyAndAgainOnceFinished() throws Exception {
        final SafeAsyncTask<String> task = task(false);
        task.execute();
        waitUntil(() -> !task.isRunning());
        task.execute();
        waitUntil(() -> calls.size() == 4);
        assertEquals("[success:true, finally, success:true, finally]", calls.toString());
    }

    @Test
    public void exceptionThenFinally() throws Exception {
        final SafeAsyncTask<String> task = task(true);
        task.execute();
        waitUntil(() -> calls.size() == 2);
        assertEquals("[exception:down, finally]", calls.toString());
        assertFalse(task.isRunning());
    }
}
