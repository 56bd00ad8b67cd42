/*
 * Connects the reviews view to the commands that load and send reviews. The view asks for pages
 * through the requesters set in onViewCreated. Each request runs a command, and its success hands
 * the response back to the view. The adapter field outlives the view, while feedBackView is set to
 * null in onDestroyView; every callback reaches the view through a nullable call, so results that
 * arrive after that are dropped. Sending checks the text and the type first, and a successful send
 * clears the list and reloads both reviews and orders.
 */
package com.norneno.presentation.feature.feedback.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.OrderFeedbackResponse
import com.norneno.domain.async.callback.AsyncCommandTask
import com.norneno.domain.command.FeedBacksCommand
import com.norneno.domain.command.OrderFeedbacksCommand
import com.norneno.domain.command.SendFeedbackCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.fragment.BaseFragment
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.feedback.adapter.FeedBackAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackMode
import com.norneno.presentation.feature.feedback.view.FeedBackView
import com.norneno.utils.showMessageDialog
import java.io.File

/**
 * The reviews screen: drives FeedBackViewImpl with the paged requests, the menu item that switches
 * between all reviews and the client's own, the photo picked from the gallery and the send. A guest
 * who taps "write" is sent to sign-in.
 */
class FeedbackFragment : BaseFragment() {

    private val adapter = FeedBackAdapter()
    private var feedBackView: FeedBackView? = null

    /**
     * Nothing is injected; each request builds its own command.
     */
    override fun inject(appComponent: AppComponent) {}

    override fun getTitleResId(context: Context): Int = R.string.title_reviews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called and the view never receives its mode
        // menu item.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_feedback, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root of the layout must implement FeedBackView, or this cast fails.
        val feedBackView = view as FeedBackView
        this.feedBackView = feedBackView
        // Request code 4: MainActivity opens the profile once signed in.
        adapter.setSignInListener { LoginActivity.navigate(requireActivity(), 4) }
        feedBackView.setAdapter(adapter)
        feedBackView.setImageSendClickListener { pickImage() }
        feedBackView.setSendFeedBackListener { text, type, photo, orderId -> send(text, type, photo, orderId) }
        // The third requester argument is not used for a first page; a silent reload passes false
        // as execute's last argument.
        feedBackView.setFirstItemsRequester { mode, pageSize, _, silent -> loadFeedBacks(mode, pageSize, silent) }
        feedBackView.setMoreItemsRequester { mode, pageSize, offsetId -> loadMoreFeedBacks(mode, pageSize, offsetId) }
        // Starts loading the first page right away.
        feedBackView.updateItems(false, false)
        // Orders are loaded only for a signed-in client, so a guest's form gets none.
        if (AuthHolder.isAuthorized()) loadOrders()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.feedback, menu)
        // Handing the item to the view lets it switch between all reviews and the client's own.
        feedBackView?.setMenuItem(menu.findItem(R.id.action_feedback_mode))
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun loadFeedBacks(mode: FeedBackMode, pageSize: Int, silent: Boolean) {
        val task = AsyncCommandTask<FeedBackResponse>(requireActivity())
        task.setView(feedBackView)
        task.setShowError(true)
        task.onSuccess { feedBackView?.showFeedBacks(it) }
        // Success replaces the shown reviews; only this first-page request attaches the view and
        // turns on error display.
        commandExecutor().execute(FeedBacksCommand(context, mode, pageSize), task, !silent)
    }

    private fun loadMoreFeedBacks(mode: FeedBackMode, pageSize: Int, offsetId: String) {
        val task = AsyncCommandTask<FeedBackResponse>(requireActivity())
        // A next page attaches no view and leaves error display off, so a failed page shows
        // nothing.
        task.onSuccess { feedBackView?.appendFeedBacks(it) }
        commandExecutor().execute(FeedBacksCommand(context, mode, pageSize, offsetId), task, false)
    }

    private fun loadOrders() {
        val task = AsyncCommandTask<OrderFeedbackResponse>(requireActivity())
        task.onSuccess { feedBackView?.showOrderFeedbacks(it) }
        commandExecutor().execute(OrderFeedbacksCommand(context), task, false)
    }

    private fun send(text: String, type: FeedBackType?, photo: File?, orderId: String?) {
        when {
            // Blank text is checked before the type, and whitespace-only text counts as blank; the
            // photo and the order id may be null.
            text.isBlank() -> showMessageDialog(R.string.feedback_error_empty_text) {}
            type == null -> showMessageDialog(R.string.feedback_error_empty_type) {}
            else -> {
                val task = AsyncCommandTask<FeedBackResponse>(requireActivity())
                task.setView(feedBackView)
                task.setShowError(true)
                // A failed send keeps the form as it is; a sent one resets it and reloads the lists.
                task.onSuccess {
                    feedBackView?.clearItems()
                    feedBackView?.updateItems(true)
                    loadOrders()
                }
                commandExecutor().execute(SendFeedbackCommand(context, text, type, photo, orderId), task)
            }
        }
    }

    private fun pickImage() {
        // Any app that offers image content may answer, and the result comes back under
        // REQUEST_IMAGE.
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // Other request codes, a cancel or a result without a uri go to the base class untouched.
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || uri == null) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        // The picked image is copied into the cache, so the send reads a plain file.
        val file = File(requireContext().cacheDir, "feedback_photo")
        requireContext().contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        // Every pick uses the same cache name, so a new photo overwrites the previous one before
        // the view receives it.
        feedBackView?.attachFile(file)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending tasks reach the view only through nullable calls, so clearing it keeps late
        // results away from a destroyed view.
        feedBackView = null
    }

    private companion object {
        /**
         * Distinct from request code 4, which the sign-in above uses.
         */
        const val REQUEST_IMAGE = 1
    }
}
