// Stand-in for vectormaster's VectorMasterDrawable (harjot-oberai/VectorMaster), which is not served
// from Maven Central: a small working replacement with only what the app calls. Like the library it
// reads the <vector> XML resource itself, so single paths can be recoloured by name: it reads each
// <path>'s name, pathData, fillColor, strokeColor and strokeWidth (inside <group>s too, but group
// transforms are not applied) and draws the paths scaled from the viewport to the bounds. The
// resource must therefore be a vector XML drawable, not a bitmap.
package com.sdsmdg.harjot.vectormaster

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Xml
import com.sdsmdg.harjot.vectormaster.models.PathModel
import org.xmlpull.v1.XmlPullParser

class VectorMasterDrawable(context: Context, resId: Int) : Drawable() {

    private val paths = mutableListOf<PathModel>()
    private var width = 0
    private var height = 0
    private var viewportWidth = 1f
    private var viewportHeight = 1f
    private var drawAlpha = 255
    private var filter: ColorFilter? = null

    init {
        val parser = context.resources.getXml(resId)
        val attrs = Xml.asAttributeSet(parser)
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                when (parser.name) {
                    "vector" -> {
                        width = context.read(attrs, android.R.attr.width) { it.getDimensionPixelSize(0, 0) }
                        height = context.read(attrs, android.R.attr.height) { it.getDimensionPixelSize(0, 0) }
                        viewportWidth = context.read(attrs, android.R.attr.viewportWidth) { it.getFloat(0, width.toFloat()) }
                        viewportHeight = context.read(attrs, android.R.attr.viewportHeight) { it.getFloat(0, height.toFloat()) }
                    }
                    "path" -> paths.add(
                        PathModel(
                            context.read(attrs, android.R.attr.name) { it.getString(0) },
                            context.read(attrs, android.R.attr.pathData) { it.getString(0).orEmpty() },
                            context.read(attrs, android.R.attr.fillColor) { it.getColor(0, 0) },
                            context.read(attrs, android.R.attr.strokeColor) { it.getColor(0, 0) },
                            context.read(attrs, android.R.attr.strokeWidth) { it.getFloat(0, 0f) }
                        )
                    )
                }
            }
            event = parser.next()
        }
        parser.close()
    }

    fun getPathModelByName(name: String): PathModel? = paths.firstOrNull { it.name == name }

    override fun draw(canvas: Canvas) {
        val saved = canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight)
        paths.forEach { it.draw(canvas, drawAlpha, filter) }
        canvas.restoreToCount(saved)
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        drawAlpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        filter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private fun <T> Context.read(attrs: AttributeSet, attr: Int, value: (TypedArray) -> T): T {
        val array = obtainStyledAttributes(attrs, intArrayOf(attr))
        try {
            return value(array)
        } finally {
            array.recycle()
        }
    }
}
