// Stand-in for Fabric, a crash-reporting service that cannot be had here: it takes the calls the
// app makes and reports nothing.
package io.fabric.sdk.android

import android.content.Context

open class Kit

class Fabric private constructor() {

    class Builder(context: Context) {
        fun kits(vararg kits: Kit): Builder = this

        fun appIdentifier(appIdentifier: String): Builder = this

        fun build(): Fabric = Fabric()
    }

    companion object {
        @JvmStatic
        fun with(fabric: Fabric): Fabric = fabric
    }
}
