/*
 * Runs the app against a stub server under Robolectric and builds each activity from the intent
 * the one before it started. Server replies arrive on other threads, so the main looper is idled
 * by hand in a polling loop until each screen shows what it needs. Results from the list screens
 * are handed back to the location screen by hand, standing in for onActivityResult.
 */
package com.norneno

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.feature.locations.activity.LocationActivity
import com.norneno.presentation.feature.locations.activity.LocationListActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The program's start (README): the stub server on a free localhost port, the app pointed at it,
 * the launcher activity under Robolectric, its host. It goes through the location choice as a user
 * does (each list's first entry) to the main screen, saves a screenshot of each screen under
 * target/screens/ and prints the texts each shows. Not a test: run it with `-Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        // The finally block stops the stub even when a step throws.
        val stub = StubServer().start()
        try {
            // Set before any activity is built, so that the first request goes to the stub.
            AppSettings.serverUrl = stub.url
            println("Stub server: ${stub.url}")
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val location = Robolectric.buildActivity(LocationActivity::class.java, launcher).setup().get()
            // Waits until the location list has rows, or for ten seconds.
            settle { location.findViewById<TitleListView>(R.id.location_list).views.isNotEmpty() }
            show("1-location", location)

            // Tapping the country row's text makes the location screen start a list screen for a
            // result.
            location.findViewById<TitleListView>(R.id.location_list).views.entries
                .first { it.key.modelName == TextDataModelName.COUNTRY }.value.textView.performClick()
            // Reading nextStartedActivityForResult takes the start that was recorded, so each
            // start is handled only once.
            var next = shadowOf(location).nextStartedActivityForResult
            var lists = 0
            // The loop goes on while the location screen keeps opening list screens; the first
            // other activity it starts is built as the main screen.
            while (next.intent.component!!.className == LocationListActivity::class.java.name) {
                val list = Robolectric.buildActivity(LocationListActivity::class.java, next.intent).setup().get()
                settle()
                // A list screen that finishes during setup is neither captured nor tapped, but its
                // result is still passed back.
                if (!list.isFinishing) {
                    show("2-location-list-${++lists}", list)
                    // Taps the row at adapter position 0, which needs the list laid out so that
                    // the row has a holder.
                    list.findViewById<RecyclerView>(R.id.activity_location_recycler)
                        .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
                }
                // Gives the list screen's result code and intent to the location screen, which
                // then decides what to start next.
                shadowOf(location).receiveResult(next.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
                settle()
                next = shadowOf(location).nextStartedActivityForResult
            }

            val main = Robolectric.buildActivity(MainActivity::class.java, next.intent).setup().get()
            // Waits until a fragment's view sits in the main container.
            settle { main.findViewById<ViewGroup>(R.id.main_fragment_container).childCount > 0 }
            show("3-main", main)
        } finally {
            stub.stop()
        }
    }

    /**
     * Sleeps 50 ms and drains the main looper, over and over, until ready() holds or ten seconds
     * pass; the default ready() is always false, so settle() with no argument idles for the full
     * ten seconds.
     */
    private fun settle(ready: () -> Boolean = { false }) {
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        } while (!ready() && System.currentTimeMillis() < deadline)
        // One more drain runs any work posted while ready() was checked.
        ShadowLooper.idleMainLooper()
    }

    private fun show(name: String, activity: Activity) {
        val root = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from getting a zero size when the window has not
        // been laid out.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; mkdirs creates target/screens when it is
        // missing.
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName}: ${activity.title} ($file)")
        texts(root).forEach { println("  $it") }
    }

    /**
     * Collects texts depth first in child order; isShown is false when the view or any ancestor is
     * not visible, so hidden subtrees add nothing, and blank texts are skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
