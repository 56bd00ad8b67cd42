/*
 * Rounds the corners of each image Glide loads through it, using Glide's pooled rounding helper so
 * the result can reuse a bitmap from the pool. Equality, the hash and the disk cache key all come
 * from the class ID plus the radius, so two instances with one radius share cached output and
 * different radii never do.
 */
package com.norneno.presentation.utils.transformation

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Rounds the four corners of a loaded image by a radius in pixels.
 */
class CornerTransformation(context: Context, private val radiusPx: Int) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap =
        TransformationUtils.roundedCorners(pool, toTransform, radiusPx)

    override fun equals(other: Any?): Boolean = other is CornerTransformation && other.radiusPx == radiusPx

    override fun hashCode(): Int = ID.hashCode() * 31 + radiusPx

    /**
     * The key is the ID's UTF-8 bytes followed by the radius as four big-endian bytes, for example
     * 16 gives 00 00 00 10.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Charsets.UTF_8))
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array())
    }

    companion object {
        private const val ID = "com.norneno.presentation.utils.transformation.CornerTransformation"
    }
}
