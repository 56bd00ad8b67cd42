/*
 * Shows the preview through a DialogFragment. show() puts the url into the fragment's arguments
 * and shows the fragment under TAG through the given FragmentManager; the fragment reads the url
 * back once its view is created. Because the url is in the arguments and not in a constructor, a
 * fragment recreated by the system, for example after rotation, still has it.
 */
package com.norneno.presentation.feature.menu.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.presentation.base.view.WebImageView

/**
 * Shows the image at [url] over the screen; a tap closes it.
 */
class ImagePreviewDialog(private val fragmentManager: FragmentManager, private val url: String) {

    fun show() {
        PreviewFragment().apply {
            arguments = Bundle().apply { putString(KEY_URL, url) }
        }.show(fragmentManager, TAG)
    }

    class PreviewFragment : DialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Drops the dialog's title bar; 0 keeps the default theme for that style.
            setStyle(STYLE_NO_TITLE, 0)
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_image_preview, container, false)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val image = view.findViewById<WebImageView>(R.id.image_preview)
            image.loadUrl(arguments?.getString(KEY_URL), scaleType = ImageView.ScaleType.FIT_CENTER)
            view.setOnClickListener { dismiss() }
        }
    }

    companion object {
        const val TAG = "ImagePreviewDialog"
        private const val KEY_URL = "url"
    }
}
