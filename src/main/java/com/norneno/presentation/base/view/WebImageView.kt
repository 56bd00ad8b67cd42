/*
 * Frame layout holding a tinted progress spinner and an image view, which loads URLs into the
 * image view through Glide and acts as the listener for each request. loadUrl rewrites the url,
 * maps the scale type to a Glide transform and starts the load unless the hosting activity is
 * going away. The two listener callbacks then either hide the spinner and reveal the image, or
 * schedule a single fallback attempt and otherwise return to the placeholder state. setImage and
 * setImageBackgroundColor bypass Glide and show content at once.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.settings.AppSettings
import com.norneno.extensions.getAccentColor
import com.norneno.extensions.getDimenPixelSize
import com.norneno.extensions.hide
import com.norneno.extensions.invisible
import com.norneno.extensions.show
import com.norneno.presentation.base.activity.BaseActivity
import com.norneno.presentation.utils.GlideApp
import com.norneno.presentation.utils.transformation.CornerTransformation

/**
 * Loads an image from a URL into a [TopFillImageView] with a progress indicator
 */
class WebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), RequestListener<Drawable> {

    companion object {
        private const val TAG = "TAG"
    }

    private val imageView: TopFillImageView = with(context) {
        TopFillImageView(this)
    }

    private val progressContainer: FrameLayout = with(context) {
        FrameLayout(this)
    }

    private var loading: Boolean = true
    /**
     * Allows one fallback load per failure. It is cleared when a fallback is posted and set again
     * by any successful load.
     */
    private var useFallback: Boolean = true

    init {
        progressContainer.show()
    }

    /**
     * The progress container is added first, so the image view, added last, draws above it.
     */
    init {
        addView(progressContainer)
        ProgressBar(context).apply {
            // Square spinner of the loader dimension, centered and tinted with the accent color.
            val sizeInPX = context.getDimenPixelSize(R.dimen.image_loader_height_width)
            layoutParams = LayoutParams(sizeInPX, sizeInPX, Gravity.CENTER)
            progressContainer.addView(this)
            with(indeterminateDrawable) {
                setColorFilter(
                    context.getAccentColor(),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(imageView)

        // Starts in the loading state, with the spinner visible and the image invisible.
        showPlaceholder()
    }

    /**
     * Rewritten url of the last load that failed before a fallback.
     */
    private var failedUrl: String? = null

    private var currentUrl: String? = null

    private fun hideProgress() {
        progressContainer.hide()
    }

    private fun showPlaceholder() {
        imageView.setBackgroundColor(Color.TRANSPARENT)
        progressContainer.show()
        // Invisible rather than gone, so the image view keeps the size that Glide waits for.
        imageView.invisible()
    }

    fun setTopFill(enable: Boolean) {
        // Switches to matrix scaling whether enable is true or false.
        imageView.scaleType = ImageView.ScaleType.MATRIX
        imageView.setTopFill(enable)
    }

    fun loadUrl(
        url: String?,
        resetBeforeLoad: Boolean = false,
        cornerRadius: Int = 0,
        scaleType: ImageView.ScaleType? = null,
        noAnimation: Boolean = false
    ) {
        if (resetBeforeLoad) {
            showPlaceholder()
        }

        currentUrl = url?.replaceFirst("http://store.example", "http://m.store.example", true)

        var currentScaleType: ImageView.ScaleType? = scaleType
        // Compares the rewritten url, as failedUrl stores it. A null, empty or already-failed url
        // goes straight to the fallback, fit to center.
        if (url.isNullOrEmpty() || currentUrl == failedUrl) {
            currentScaleType = ImageView.ScaleType.FIT_CENTER
            currentUrl = AppSettings.AppConfigHolder.fallbackUrl()
        }

        // With a finishing or destroyed BaseActivity the method stops here, after any reset and
        // url update, and no request starts.
        if (!isActivityAlive()) return

        GlideApp.with(this)
            .load(currentUrl)
            .listener(this)
            .also {
                // Only these three scale types get a transform; null or any other type loads
                // untransformed.
                when (currentScaleType) {
                    ImageView.ScaleType.CENTER_CROP -> it.centerCrop()
                    ImageView.ScaleType.FIT_CENTER -> it.fitCenter()
                    ImageView.ScaleType.CENTER_INSIDE -> it.centerInside()
                    else -> it.dontTransform()
                }
            }.also {
                loading = true
                if (noAnimation) {
                    it.dontAnimate()
                }
                // A radius of 0 or less adds no corner transform.
                if (cornerRadius >= 1) {
                    it.transform(CornerTransformation(context, cornerRadius))
                }
            }.into(imageView)
    }

    private fun isActivityAlive(): Boolean {
        with(context) {
            // Contexts other than BaseActivity always count as alive.
            return if (this is BaseActivity) {
                !isDestroyed && !isFinishing
            } else true
        }
    }

    /**
     * Shows the drawable directly, without Glide, and hides the spinner.
     */
    fun setImage(image: Drawable?, scaleType: ImageView.ScaleType? = ImageView.ScaleType.CENTER_INSIDE) {
        imageView.scaleType = scaleType
        imageView.setImageDrawable(image)
        hideProgress()
        imageView.show()
    }

    fun setImageBackgroundColor(color: Int) {
        imageView.setBackgroundColor(color)
        hideProgress()
        imageView.show()
    }

    fun setSize(width: Int, height: Int) {
        imageView.setAspectRatio(width, height)
    }

    /**
     * Trace: url A fails while a fallback is configured. failedUrl becomes the rewritten A,
     * useFallback becomes false, and the fallback load is posted to run after this callback
     * returns. If that load also fails, the placeholder comes back. A later loadUrl(A) matches
     * failedUrl and loads the fallback directly.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        loading = false
        if (useFallback && AppSettings.AppConfigHolder.fallbackUrl() != null) {
            failedUrl = currentUrl
            useFallback = false
            post {
                loadUrl(
                    url = AppSettings.AppConfigHolder.fallbackUrl(),
                    scaleType = ImageView.ScaleType.FIT_CENTER
                )
            }
        } else {
            showPlaceholder()
        }
        e?.rootCauses?.forEach { Log.e(TAG, "Caused by $it") }
        e?.logRootCauses(TAG)
        // Returning false lets Glide also deliver the failure to its target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        loading = false
        useFallback = true
        hideProgress()
        imageView.show()
        // Returning false lets Glide put the drawable into the image view itself.
        return false
    }

}
