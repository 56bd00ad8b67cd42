/*
 * Stores a SparseIntArray in a Parcel and reads it back; read must start at the parcel position
 * where write began, because the layout carries no marker.
 */
package com.norneno.utils

import android.os.Parcel
import android.util.SparseIntArray

/** Writes a SparseIntArray as its size followed by key/value pairs. */
object ParcelSparseIntArrays {

    fun read(parcel: Parcel): SparseIntArray {
        val size = parcel.readInt()
        val array = SparseIntArray(size)
        // Kotlin evaluates arguments left to right, so the key is read before its value, the same
        // order that write uses.
        repeat(size) { array.put(parcel.readInt(), parcel.readInt()) }
        return array
    }

    fun write(parcel: Parcel, array: SparseIntArray) {
        parcel.writeInt(array.size())
        for (i in 0 until array.size()) {
            parcel.writeInt(array.keyAt(i))
            parcel.writeInt(array.valueAt(i))
        }
    }
}
