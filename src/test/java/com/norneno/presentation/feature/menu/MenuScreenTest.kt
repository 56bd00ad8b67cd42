/*
 * Tests of the menu screen inside MainActivity against a StubServer, at a fixed 480dp width. setUp
 * points the app at the stub and stores a location. Each startMenu keeps its ActivityController,
 * so tearDown can pause, stop and destroy every activity before stopping the server. rows() reads
 * the list by scrolling each position into view and taking its category or food name, and food()
 * finds a FoodItemView by that name. Whatever stub.state.seed holds at a load is what the screen
 * shows after it. The tests cover the empty list, error and retry, refresh and folding, counters
 * and the basket button, parameters and modifiers, search with label chips, favourites across a
 * restart, the image preview and the basket.
 */
package com.norneno.presentation.feature.menu

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonArray
import com.norneno.data.dto.locations.District
import com.norneno.data.settings.AppSettings
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.dialog.ImagePreviewDialog
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.LabelItemView
import com.norneno.presentation.feature.modifiers.activity.ModifiersActivity
import com.norneno.presentation.feature.modifiers.view.BaseModifierItemView
import com.norneno.stub.StubServer
import com.norneno.storeLocation
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The menu as a user reaches it: MainActivity on the menu entry, against the stub server.
 * The parameter chips are laid out for the screen width: 480dp fits a pizza's two sizes beside
 * the options button.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h800dp")
class MenuScreenTest {

    /**
     * This is a var because the first test replaces the server with a new one on the same port.
     */
    private var stub = StubServer().start()
    /**
     * tearDown destroys what is listed here. The favourites test removes and destroys its first
     * activity itself, so it is not destroyed twice.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    @Before
    fun setUp() {
        AppSettings.serverUrl = stub.url
        storeLocation(stub)
    }

    @After
    fun tearDown() {
        controllers.forEach { it.pause().stop().destroy() }
        stub.stop()
    }

    private fun startMenu(): MainActivity {
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup()
        controllers += controller
        // The menu is ready once MenuFragment has created its view.
        waitFor { controller.get().supportFragmentManager.findFragmentByTag("MenuFragment")?.view != null }
        return controller.get()
    }

    private fun idle() {
        // Advances the looper clock by 2 s, so delayed updates after a tap or a change of data
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofSeconds(2), condition)

    private fun Activity.recycler(): RecyclerView = findViewById(R.id.menu_recycler_view)

    /** The rows of the list as texts: category names and food names, scrolling through it. */
    private fun Activity.rows(): List<String> {
        val recycler = recycler()
        // A missing adapter counts as zero rows. A category row has category_name and a food row
        // does not, so the Elvis operator falls back to the food name.
        return (0 until (recycler.adapter?.itemCount ?: 0)).map { position -> rowAt(position).let { row ->
            (row.findViewById<TextView>(R.id.category_name) ?: row.findViewById(R.id.food_item_menu_name)).text.toString()
        } }
    }

    /**
     * Scrolls the row into view; the window lays the list out at its own size on a next frame, which
     * a change of the list's data or a loaded picture may put off.
     */
    private fun Activity.rowAt(position: Int): View {
        val recycler = recycler()
        // Only bound rows have a view holder, so the row is scrolled to first and the code waits
        // until it is bound.
        recycler.scrollToPosition(position)
        waitFor { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun Activity.food(name: String): FoodItemView {
        // indexOf gives -1 for an absent name, and the assertion turns that into a message naming
        // the food.
        val position = rows().indexOf(name)
        assertTrue("$name is not on the menu", position >= 0)
        return rowAt(position) as FoodItemView
    }

    private fun FoodItemView.plus() = counter().let { counter ->
        val basketText = counter.findViewById<View>(R.id.counterBasket)
        (if (basketText.visibility == View.VISIBLE) basketText else counter.findViewById(R.id.counterPlusHorizontalContainer)).performClick()
    }

    private fun FoodItemView.minus() = counter().findViewById<View>(R.id.counterMinusHorizontalContainer).performClick()

    private fun FoodItemView.counter(): CounterView = findViewById(R.id.food_item_counter)

    private fun FoodItemView.count(): String = counter().findViewById<TextView>(R.id.counterCountHorizontal).text.toString()

    private fun FoodItemView.price(): String = findViewById<TextView>(R.id.food_item_menu_price).text.toString()

    private fun Activity.basketButton(): TextView = findViewById(R.id.custom_menu_basket_button)

    private fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    private fun Activity.pullToRefresh() {
        val refresh = findViewById<SwipeRefreshLayout>(R.id.menu_refresh)
        // The listener field is found by its type and not by name, then called as a pull would
        // call it.
        val field = SwipeRefreshLayout::class.java.declaredFields.first { it.type == SwipeRefreshLayout.OnRefreshListener::class.java }
        field.isAccessible = true
        (field.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun showsCategoriesFoodsAndDeliveryTermsReloadsOnPullAndRetriesAfterAFailedLoad() {
        // The categories are taken out of the seed and kept. The menu is then served with an empty
        // list of categories, while the district's terms still fill the header.
        val categories = stub.state.seed.getAsJsonObject("menu").remove("categories") as JsonArray
        stub.state.seed.getAsJsonObject("menu").add("categories", JsonArray())
        val activity = startMenu()
        assertEquals(emptyList<String>(), activity.rows())
        // The header shows the district's terms: 60 min, minimum 500, delivery 150, free from 1500.
        assertTrue(activity.text(R.id.header_menu_avg_time).startsWith("60"))
        assertTrue(activity.text(R.id.header_menu_min_sum).startsWith("500"))
        assertTrue(activity.text(R.id.header_menu_delivery).startsWith("150"))
        assertTrue(activity.text(R.id.header_menu_free_delivery).startsWith("1500"))

        // A reload that fails with nothing shown shows the error view.
        val port = stub.url.substringAfterLast(':').trim('/').toInt()
        // Stopping the server makes the next reload fail while the list shows nothing.
        stub.stop()
        activity.pullToRefresh()
        waitFor { activity.findViewById<View>(R.id.error_loading).visibility == View.VISIBLE }
        // The list is hidden while the error view is shown.
        assertFalse(activity.recycler().isShown)

        // Retry loads the menu again.
        stub = StubServer().start(port)
        // The same JsonArray object goes back into the new seed, so later edits to categories
        // change what the server sends.
        stub.state.seed.getAsJsonObject("menu").add("categories", categories)
        activity.findViewById<View>(R.id.menu_error_retry).performClick()
        waitFor { activity.recycler().adapter!!.itemCount > 0 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.error_loading).visibility)
        // Three categories, each followed by its foods.
        assertEquals(listOf("Rolls", "Philadelphia", "California", "Kappa maki", "Pizza", "Margherita", "Pepperoni", "Drinks", "Lemonade"), activity.rows())

        // Pull to refresh shows what the server has now; a tap folds a category.
        categories[0].asJsonObject.addProperty("name", "Sushi rolls")
        activity.pullToRefresh()
        // The renamed first category shows once the reload has finished.
        waitFor { activity.rows().first() == "Sushi rolls" }
        // Tapping the Rolls header folds it, removing its three foods from the list.
        activity.rowAt(0).findViewById<View>(R.id.category_group).performClick()
        idle()
        assertEquals(listOf("Sushi rolls", "Pizza", "Margherita", "Pepperoni", "Drinks", "Lemonade"), activity.rows())
    }

    @Test
    fun plusAddsMinusTakesBackAndTheCounterAndBasketButtonFollow() {
        val activity = startMenu()
        // The basket button stays hidden while the basket is empty.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menu_basket_button).visibility)

        // The row is looked up again after each change because the list rebinds and the earlier
        // view may have been reused.
        activity.food("Kappa maki").plus()
        idle()
        activity.food("Kappa maki").plus()
        idle()
        assertEquals("2", activity.food("Kappa maki").count())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu_basket_button).visibility)
        // The button shows the order total: 2 x 150 and the district's delivery of 150.
        assertTrue(activity.basketButton().text.toString(), activity.basketButton().text.startsWith("2 items in basket – 450"))

        activity.food("Kappa maki").minus()
        idle()
        assertEquals("1", activity.food("Kappa maki").count())
        // One at 150 plus the 150 delivery gives 300.
        assertTrue(activity.basketButton().text.startsWith("1 item in basket – 300"))
        activity.food("Kappa maki").minus()
        idle()
        // Taking the last one out empties the basket, which hides the button again.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.menu_basket_button).visibility)
    }

    @Test
    fun parametersSwitchThePriceAndModifiersAreChosenOnTheirScreen() {
        // A drink with more sizes than fit on its card lists them in a dialog.
        val lemonade = stub.state.seed.getAsJsonObject("menu").getAsJsonArray("categories")[2].asJsonObject
                .getAsJsonArray("foods")[0].asJsonObject
        // Adds six sizes, 3 to 8 l, each copied from the first size, with ids 30013 to 30018 and
        // costs 300 to 800. That is more than the card can show.
        val sizes = lemonade.getAsJsonArray("parameters")
        (3..8).forEach { n -> sizes.add(sizes[0].asJsonObject.deepCopy().apply { addProperty("id", 30010 + n); addProperty("description", "$n l"); addProperty("cost", 100.0 * n) }) }
        val activity = startMenu()

        val margherita = activity.food("Margherita")
        assertTrue(margherita.price().startsWith("450"))
        // Picking the "40 cm" size switches Margherita's price from 450 to 590.
        margherita.findViewById<ViewGroup>(R.id.food_item_menu_parameter).allTexts().first { it.text == "40 cm" }.performClick()
        idle()
        assertTrue(activity.food("Margherita").price().startsWith("590"))

        // Tapping the container of the size text opens the list of every size as a dialog.
        activity.food("Lemonade").findViewById<View>(R.id.custom_parameter_text_list).let { (it.parent as View).performClick() }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The fourth size in the list is "4 l".
        shadowOf(dialog.listView).performItemClick(3)
        idle()
        // The 4 l size costs 100 × 4 = 400, which becomes the shown price.
        assertTrue(activity.food("Lemonade").price(), activity.food("Lemonade").price().startsWith("400"))

        // Philadelphia's options open the modifier screen; the chosen sauce comes back into the basket,
        // whose button shows the order total with the district's delivery (410 + 150).
        activity.food("Philadelphia").findViewById<ViewGroup>(R.id.food_item_menu_parameter).allTexts()
                .first { it.text == activity.getString(R.string.food_options) }.performClick()
        // Robolectric records the started-for-result intent but does not start the activity, so
        // ModifiersActivity is built from that intent here.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ModifiersActivity::class.java.name, request.intent.component!!.className)
        val modifiers = Robolectric.buildActivity(ModifiersActivity::class.java, request.intent).setup().get()
        val recycler = modifiers.findViewById<RecyclerView>(R.id.modifiers_recycler)
        // Measuring and laying out at 480 × 800 px makes the list create child views that can be
        // clicked.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)
        (0 until recycler.childCount).map { recycler.getChildAt(it) }.filterIsInstance<BaseModifierItemView>()
                .first { it.findViewById<TextView>(R.id.modifiers_name).text == "Soy sauce" }.performClick()
        assertTrue(modifiers.findViewById<TextView>(R.id.modifiers_add_button).text.contains("410"))
        modifiers.findViewById<View>(R.id.modifiers_add_button).performClick()
        val result = shadowOf(modifiers)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // Hands the modifier screen's result back to MainActivity as its activity result for that
        // request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result.resultIntent)
        idle()
        assertTrue(activity.basketButton().text.toString(), activity.basketButton().text.startsWith("1 item in basket – 560"))
    }

    /**
     * Collects every TextView under the view, depth first. TextView subclasses count too.
     */
    private fun View.allTexts(): List<TextView> = when (this) {
        is TextView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).allTexts() }
        else -> emptyList()
    }

    @Test
    fun searchFiltersFoodsByNameAndLabelChipsFilterTheResults() {
        val activity = startMenu()
        // Clicks the toolbar's search action, which shows the search field and the label chips.
        shadowOf(activity).clickMenuItem(R.id.action_menu_search)
        idle()
        val query = activity.findViewById<View>(R.id.menu_search).findViewById<EditText>(R.id.search_edit)

        // "MA" matches regardless of case: "Kappa maki" and "Margherita". No other food contains
        // it.
        query.setText("MA")
        idle()
        assertEquals(listOf("Kappa maki", "Margherita"), activity.rows())

        val chips = activity.findViewById<RecyclerView>(R.id.menu_search_labels)
        assertTrue(chips.isShown)
        // Finds a chip by its label text among the laid-out chip views, then returns the text view
        // that takes the click.
        fun chip(name: String) = (0 until chips.childCount).map { chips.getChildAt(it) as LabelItemView }
                .first { it.findViewById<TextView>(R.id.list_item_label_text).text == name }.findViewById<View>(R.id.list_item_label_text)
        chip("Hit").performClick()
        idle()
        // A chip replaces the query's results with every food of its label.
        assertEquals("", query.text.toString())
        assertEquals(listOf("Philadelphia", "Pepperoni"), activity.rows())
        // A second tap on the same chip changes the results to six rows.
        chip("Hit").performClick()
        idle()
        assertEquals(6, activity.rows().size)

        // Back leaves the search for the menu.
        activity.onBackPressed()
        idle()
        assertFalse(chips.isShown)
        assertEquals("Rolls", activity.rows().first())
    }

    @Test
    fun favouritesAreMarkedUnmarkedAndKeptAcrossARestart() {
        val activity = startMenu()
        // Marking a food as a favourite adds a "Favourites" group at the top that holds it.
        activity.food("Lemonade").findViewById<View>(R.id.food_item_favorite).performClick()
        idle()
        assertEquals(listOf("Favourites", "Lemonade"), activity.rows().take(2))

        // The first activity is destroyed and a new one started, so the favourite must come from
        // stored state, not from the old screen.
        controllers.removeAt(0).pause().stop().destroy()
        val restarted = startMenu()
        assertEquals(listOf("Favourites", "Lemonade"), restarted.rows().take(2))
        val favorite = restarted.food("Lemonade").findViewById<View>(R.id.food_item_favorite)
        assertTrue(favorite.isSelected)
        // Unmarking the only favourite removes the group, and "Rolls" is first again.
        favorite.performClick()
        idle()
        assertEquals("Rolls", restarted.rows().first())
    }

    @Test
    fun aFoodImageOpensThePreviewAndTheBasketButtonOpensTheBasket() {
        val activity = startMenu()
        // Tapping a food's image opens the image preview as a fragment.
        activity.food("Kappa maki").findViewById<WebImageView>(R.id.food_item_menu_image).performClick()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(ImagePreviewDialog.TAG))

        activity.food("Kappa maki").plus()
        idle()
        // The basket button appears only when the basket has food, hence the plus first.
        activity.basketButton().performClick()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("BasketFragment"))
    }
}
