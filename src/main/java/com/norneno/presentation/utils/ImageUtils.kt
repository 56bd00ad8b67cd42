/*
 * Converts images between forms: a Drawable rendered into a bitmap, a bitmap compressed to JPEG
 * bytes, and bitmaps rotated by a given angle or by a file's EXIF orientation. It also resolves a
 * content Uri to a File through the MediaStore data column, logging any failure and returning
 * null. createPhotoFile only builds a timestamped path in the app's external pictures directory
 * and writes nothing to disk.
 */
package com.norneno.presentation.utils

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.support.media.ExifInterface
import com.norneno.domain.logging.ErrorLogger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

object ImageUtils {

    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // The bitmap takes the drawable's intrinsic size, so a drawable that reports -1 (no
        // intrinsic size) makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    fun createPhotoFile(context: Context) = File(
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        "photo_" + System.currentTimeMillis() + "_camera.png"
    )

    fun uriToFile(context: Context, contentUri: Uri): File? = try {
        // Any error in the lookup is logged and becomes null, including a null path reaching the
        // File constructor.
        File(getRealPathFromUri(context, contentUri))
    } catch (e: Exception) {
        ErrorLogger.log(e)
        null
    }

    private fun getRealPathFromUri(context: Context, contentUri: Uri): String? {
        val columnForQuery = MediaStore.Images.Media.DATA
        // Queries only the DATA column. A null cursor, an empty result or a missing column all end
        // in null, and the finally block closes the cursor on every path through the try.
        val cursor: Cursor? = context.contentResolver.query(contentUri, arrayOf(columnForQuery), null, null, null)
        if (cursor != null) {
            try {
                cursor.moveToFirst()
                val columnIndex = cursor.getColumnIndexOrThrow(columnForQuery)
                return cursor.getString(columnIndex)
            } catch (e: Exception) {
                ErrorLogger.log(e)
                return null
            } finally {
                cursor.close()
            }
        }
        return null
    }

    fun bitmapToByteArray(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        // Quality is 75 out of 100, and the JPEG output carries no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out)
        return out.toByteArray()
    }

    @Throws(IOException::class)
    fun rotateBitmapByExif(source: Bitmap, file: File): Bitmap {
        val ei = ExifInterface(file.absolutePath)
        // Only the three plain rotations are handled. Mirrored, missing or normal orientations
        // return the same source object, not a copy.
        return when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(source, 90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(source, 180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(source, 270f)
            else -> source
        }
    }

    fun rotateBitmap(source: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // Filtering smooths the resampled pixels. At 90 or 270 degrees the result has width and
        // height swapped.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }
}
