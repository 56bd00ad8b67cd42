/*
 * A LinearLayoutManager created without a context, with predictive item animations switched off.
 */
package com.norneno.presentation.base.adapter

import android.support.v7.widget.LinearLayoutManager

class NorneNoLinearLayoutManager constructor() : LinearLayoutManager(null) {

    override fun supportsPredictiveItemAnimations(): Boolean {
        return false
    }
}
