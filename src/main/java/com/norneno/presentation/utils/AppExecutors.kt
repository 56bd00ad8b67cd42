/*
 * Bundles three executors so callers pick a thread by the kind of work: disk, network or the
 * Android main thread.
 */
package com.norneno.presentation.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
class AppExecutors private constructor(
    val diskIO: Executor,
    val networkIO: Executor,
    val mainThread: Executor
) {

    /**
     * Disk tasks run one at a time in the order they were submitted, while network tasks share
     * three threads.
     */
    internal constructor() : this(
        Executors.newSingleThreadExecutor(),
        Executors.newFixedThreadPool(3),
        MainThreadExecutor()
    )

    private class MainThreadExecutor : Executor {

        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable) {
            // Queues the task on the main looper, so it runs on a later loop pass and never inline
            // in the caller.
            mainThreadHandler.post(command)
        }
    }
}
