package com.norneno.domain.async.callback

import android.app.Activity
import android.widget.Toast
import com.NorneNo.TolyattiShinsei.R
import com.norneno.domain.exception.NoInternetException
import com.norneno.presentation.base.view.IProgress
import com.norneno.presentation.base.view.ViewCallbacks

/**
 * A handler bound to an activity: shows progress on its view while the command runs and can
 * toast the error.
 *
 * The flag given to CommandExecutor.execute (true when left out) tells whether this run is shown:
 * with false, as on a pull-to-refresh whose spinner already shows, the progress is not shown at the
 * start and no error is toasted. The view's progress is hidden at the end either way.
 */
class AsyncCommandTask<T>(private val activity: Activity) : ResponseHandler<T>() {

    private var showViewProgress: (() -> Unit)? = null
    private var hideViewProgress: (() -> Unit)? = null
    private var shown = true

    fun setView(view: IProgress?) {
        showViewProgress = view?.let { { it.showLoading() } }
        hideViewProgress = view?.let { { it.hideLoading() } }
    }

    fun setView(view: ViewCallbacks?) {
        showViewProgress = view?.let { { it.showProgress() } }
        hideViewProgress = view?.let { { it.hideProgress() } }
    }

    override fun onStart(flag: Boolean) {
        shown = flag
        if (shown && withProgress) showViewProgress?.invoke()
    }

    override fun deliverResult(result: T) {
        hideViewProgress?.invoke()
        super.deliverResult(result)
    }

    override fun deliverError(error: Throwable) {
        hideViewProgress?.invoke()
        if (shown && withErrors) {
            val message = if (error is NoInternetException) activity.getString(R.string.error_no_internet)
                          else error.message ?: activity.getString(R.string.error_unknown)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
        super.deliverError(error)
    }
}
