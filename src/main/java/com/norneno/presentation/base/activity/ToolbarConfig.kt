package com.norneno.presentation.base.activity

import android.content.Intent

/**
 * An activity that hosts a screen view and starts pickers for it, handing each picker's result
 * back to the callback given with the request.
 */
abstract class ToolbarConfig : BaseActivity() {

    private val resultCallbacks = HashMap<Int, (Intent?) -> Unit>()

    /**
     * [onResult] runs only when the started activity finishes with RESULT_OK.
     */
    fun startForResult(intent: Intent, requestCode: Int, onResult: (Intent?) -> Unit) {
        resultCallbacks[requestCode] = onResult
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val onResult = resultCallbacks.remove(requestCode)
        if (resultCode == RESULT_OK) onResult?.invoke(data)
    }
}
