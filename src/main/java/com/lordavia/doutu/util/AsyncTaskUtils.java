/*
 * Starts AsyncTasks on the shared thread pool where the platform supports it, so the tasks run in
 * parallel instead of one after another.
 */
package com.lordavia.doutu.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils {

    public static <P, T extends AsyncTask<P, ?, ?>> void execute(T task) {
        // Passes a null array rather than an empty one as the task's params.
        executeWithParams(task, (P[]) null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeWithParams(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 在线程池中并行执行
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

}
