/*
 * Extension shorthands on Context that pass theme colours, resources, drawables and dp conversion
 * to ContextUtils; only resolveStringAttr reads the theme directly.
 */
package com.norneno.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.AttrRes
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.util.TypedValue
import com.norneno.utils.ContextUtils

fun Context.getAttrColor(@AttrRes attr: Int): Int = ContextUtils.getColorFromAttr(this, attr)

fun Context.getAccentColor(): Int = ContextUtils.getAccentColor(this)

val Context.colorPrimary: Int get() = ContextUtils.getPrimaryColor(this)

fun Context.getColorCompat(@ColorRes res: Int): Int = ContextUtils.getColorCompat(this, res)

/**
 * The !! turns a null drawable from ContextUtils into a NullPointerException here, so callers
 * always get a non-null Drawable.
 */
fun Context.getDrawableCompat(@DrawableRes res: Int): Drawable = ContextUtils.getDrawable(this, res)!!

fun Context.dp2px(dp: Int): Int = ContextUtils.dpToPx(this, dp)

fun Context.getDimension(@DimenRes res: Int): Float = ContextUtils.getDimension(this, res)

fun Context.getDimenPixelSize(@DimenRes res: Int): Int = ContextUtils.getDimensionPx(this, res)

/**
 * The receiver may be null: a missing context, or an attribute that resolves to no string, gives
 * an empty string.
 */
fun Context?.resolveStringAttr(@AttrRes attr: Int): String {
    val value = TypedValue()
    this?.theme?.resolveAttribute(attr, value, true)
    return value.string?.toString() ?: ""
}
