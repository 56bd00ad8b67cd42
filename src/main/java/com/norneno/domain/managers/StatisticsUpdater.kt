/*
 * execute registers the success and error callbacks on a ResponseHandler first, then passes it to
 * the CommandExecutor with a StatisticsCommand that carries the counter as read at that moment.
 */
package com.norneno.domain.managers

import android.content.Context
import com.google.gson.JsonObject
import com.norneno.data.settings.AppDateSettings
import com.norneno.domain.async.callback.ResponseHandler
import com.norneno.domain.command.StatisticsCommand
import com.norneno.domain.controller.CommandExecutor
import com.norneno.domain.logging.ErrorLogger
import com.norneno.presentation.utils.AppExecutors

/**
 * Sends the update counter to the server and, once the server has it, sets it back to zero.
 */
class StatisticsUpdater(private val context: Context,
                        private val commandExecutor: CommandExecutor,
                        private val appExecutors: AppExecutors) {

    fun execute() {
        val handler = ResponseHandler<JsonObject>()
        // The reset runs on the disk executor and only after success, so a failed send keeps the
        // count for the next try.
        handler.onSuccess { appExecutors.diskIO.execute { AppDateSettings.setUpdateCount(0) } }
        handler.onError { ErrorLogger.log(it) }
        commandExecutor.execute(StatisticsCommand(context, AppDateSettings.getUpdateCount()), handler)
    }
}
