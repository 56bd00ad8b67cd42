/*
 * Emptiness checks that treat null as empty, so isNotEmpty(null) is false.
 */
package com.norneno.utils

object CollectionUtils {

    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()

    fun isNotEmpty(collection: Collection<*>?): Boolean = !isEmpty(collection)
}
