package com.norneno.domain.async.callback

/**
 * Receives the result or the error of a command run by CommandExecutor, on the main thread.
 * It has no UI: the progress and error switches act only in AsyncCommandTask.
 */
open class ResponseHandler<T> {

    private var onSuccess: ((T) -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null

    protected var withProgress = true
    protected var withErrors = false

    fun onSuccess(callback: (T) -> Unit) {
        onSuccess = callback
    }

    fun onError(callback: (Throwable) -> Unit) {
        onError = callback
    }

    /** Whether the progress of the view is shown while the command runs (default true). */
    fun setShowProgress(show: Boolean) {
        withProgress = show
    }

    /** Whether an error is also shown to the user as a toast (default false). */
    fun setShowError(show: Boolean) {
        withErrors = show
    }

    /** Called on the caller's thread before the command runs; [flag] is the one given to execute. */
    open fun onStart(flag: Boolean) {}

    open fun deliverResult(result: T) {
        onSuccess?.invoke(result)
    }

    open fun deliverError(error: Throwable) {
        onError?.invoke(error)
    }
}
