package com.norneno.domain.controller

import com.norneno.domain.async.callback.ResponseHandler
import com.norneno.domain.command.BaseCommand
import com.norneno.presentation.utils.AppExecutors
import javax.inject.Inject

/**
 * Runs commands on the network pool and hands their results to the handlers on the main thread.
 * Each activity has its own executor: stop() in onStop drops the results still under way.
 */
class CommandExecutor @Inject constructor(private val appExecutors: AppExecutors) {

    /** Counts stop() calls (main thread only); a result is delivered only if none came since its start. */
    private var generation = 0

    /**
     * [flag] is passed to the handler and to the command, and each reads it its own way (the handler
     * as "shown to the user", see AsyncCommandTask; a command with a cache as "from the cache").
     */
    fun <T> execute(command: BaseCommand<T>, handler: ResponseHandler<T>, flag: Boolean = true) {
        val started = generation
        handler.onStart(flag)
        appExecutors.networkIO.execute {
            val outcome = try {
                Result.success(command.execute(flag))
            } catch (e: Exception) {
                Result.failure<T>(e)
            }
            appExecutors.mainThread.execute {
                if (started == generation) {
                    outcome.fold(handler::deliverResult, handler::deliverError)
                }
            }
        }
    }

    /** Drops the results of the commands under way: a stopped activity gets none of them. */
    fun stop() {
        generation++
    }

    /** After the session changed (logout): with [dropPending] true the results under way are dropped, as stop() does. */
    fun reset(dropPending: Boolean) {
        if (dropPending) stop()
    }
}
