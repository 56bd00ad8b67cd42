/*
 * Helpers that take a Context, for theme colours, drawables, bitmaps, dp and dimension
 * conversions, display metrics, and a few system intents and services. A colour attribute is
 * resolved through the theme and follows a colour resource when the attribute points at one. A
 * drawable can be tinted on a mutated copy and then drawn into a bitmap. The object keeps no
 * state; each call reads the resources of the context it is given.
 */
package com.norneno.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import com.NorneNo.TolyattiShinsei.R

object ContextUtils {

    /**
     * Resolves with references followed: a colour resource gives a non-zero resourceId and is
     * loaded through ContextCompat, while an inline colour value stays in data.
     */
    fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attr, value, true)
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    fun getColorCompat(context: Context, @ColorRes colorRes: Int): Int = ContextCompat.getColor(context, colorRes)

    fun getAccentColor(context: Context): Int = getColorFromAttr(context, R.attr.colorAccent)

    fun getPrimaryColor(context: Context): Int = getColorFromAttr(context, R.attr.colorPrimary)

    fun getDrawable(context: Context, @DrawableRes res: Int): Drawable? = ContextCompat.getDrawable(context, res)

    /**
     * mutate() gives this drawable its own state, so the filter does not tint other drawables
     * loaded from the same resource; SRC_IN keeps the image's alpha shape and fills it with the
     * tint.
     */
    fun getTintedDrawable(context: Context, @DrawableRes res: Int, tint: Int): Drawable? =
        getDrawable(context, res)?.mutate()?.apply { setColorFilter(tint, PorterDuff.Mode.SRC_IN) }

    /** A tint of 0 leaves the drawable's own colours. */
    fun getBitmap(context: Context, @DrawableRes res: Int, tint: Int): Bitmap? {
        // Null when the drawable cannot be loaded.
        val drawable = (if (tint == 0) getDrawable(context, res) else getTintedDrawable(context, res, tint)) ?: return null
        // The bitmap takes the drawable's intrinsic size; createBitmap throws for a zero or
        // negative size, which a drawable without its own size reports.
        val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Rounds to the nearest pixel: 56 dp at a density of 2.625 is 147 px.
     */
    fun dpToPx(context: Context, dp: Int): Int = Math.round(dpToPx(context, dp.toFloat()))

    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    fun getDimension(context: Context, @DimenRes res: Int): Float = context.resources.getDimension(res)

    fun getDimensionPx(context: Context, @DimenRes res: Int): Int = context.resources.getDimensionPixelSize(res)

    /** Columns of the menu grid. */
    fun getSpanCount(context: Context): Int = context.resources.getInteger(R.integer.span_count)

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getDisplayDensity(context: Context): Int = context.resources.displayMetrics.densityDpi

    /**
     * A context that is not an Activity must pass newTask = true, because Android refuses to start
     * an activity from such a context without FLAG_ACTIVITY_NEW_TASK.
     */
    fun openUrl(context: Context, url: String, newTask: Boolean) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The "package:" URI picks this app's page in the system's app details settings.
     */
    fun openAppSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName)))
    }

    fun copyToClipboard(context: Context, label: String, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.primaryClip = ClipData.newPlainText(label, text)
    }
}
