/*
 * A click callback that carries no position and no item.
 */
package com.norneno.uikit.adapter.listener

interface ItemClickListener {
    fun onItemClick()
}
