/*
 * Loads the client's bonus report history into BonusView in pages. The view's first-page request
 * fetches at least PAGE_SIZE reports and replaces the shown list, while its load-more request
 * fetches PAGE_SIZE reports after a given id and appends them. Both kinds of task show errors and
 * react to SessionNotFountException by returning to the menu. onCreate wires both listeners before
 * it asks for the first page, so that request finds a listener.
 */
package com.norneno.presentation.feature.bonus.activity

import android.os.Bundle
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.BonusReportsResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.BonusReportsCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.extensions.bindView
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.feature.bonus.view.BonusView
import com.norneno.presentation.feature.main.activity.MainActivity

/**
 * The bonus history, opened from the profile's balance: BonusView asks for the first page (on a
 * refresh as many reports as it shows) and for the page after its last report. An expired session
 * goes to the menu.
 */
class BonusesActivity : BaseActivity() {

    private val bonusView: BonusView by bindView(R.id.bonusView)

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonuses)

        // The middle argument of the listener is not used here.
        bonusView.setRequestFirstItemsListener { count, _, showLoader -> loadFirstItems(count, showLoader) }
        bonusView.setRequestMoreItemsListener { _, lastId -> loadMoreItems(lastId) }
        bonusView.updateItems(firstPage = true)
    }

    private fun loadFirstItems(count: Int, showLoader: Boolean) {
        val task = AsyncCommandTask<BonusReportsResponse>(this)
        task.setView(bonusView)
        task.setShowError(true)
        task.onSuccess { bonusView.showBonuses(it) }
        task.onError {
            // On error an empty list gets the empty state through null, while a list that already
            // has items only ends its refresh and keeps them.
            if (bonusView.isListEmpty()) bonusView.showBonuses(null) else bonusView.finishRefresh()
            onSessionLost(it)
        }
        // maxOf keeps a refresh from shrinking the list: with 35 reports shown, 35 are requested;
        // with 5 shown, 20 are requested.
        norneNoController.execute(BonusReportsCommand(this, maxOf(count, PAGE_SIZE)), task, showLoader)
    }

    private fun loadMoreItems(lastId: String) {
        // No view is set for this task, so a load-more request shows no progress through it;
        // errors are still shown.
        val task = AsyncCommandTask<BonusReportsResponse>(this)
        task.setShowError(true)
        task.onSuccess { bonusView.appendBonuses(it) }
        task.onError { onSessionLost(it) }
        norneNoController.execute(BonusReportsCommand(this, PAGE_SIZE, lastId), task)
    }

    private fun onSessionLost(error: Throwable) {
        if (error is SessionNotFountException) {
            MainActivity.start(this, MenuTypeItem.MENU)
            finish()
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
