/*
 * Two list modes that the feedback view switches between and passes to every page request.
 */
package com.norneno.presentation.feature.feedback.view

enum class FeedBackMode {
    FEEDBACK_ALL,
    FEEDBACK_USER
}
