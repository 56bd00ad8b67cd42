/*
 * Drives the basket, the order form and online payment screens under Robolectric against a local
 * StubServer. startBasket opens MainActivity on the basket with given cart lines. openForm takes
 * the PersonalInfoActivity intent that the basket started for result and builds that activity by
 * hand. Payment pages are built the same way from the form's started intent. Redirects are fetched
 * straight from the stub over HTTP and fed to the web view client, and each activity's result is
 * passed back by hand with receiveResult, because Robolectric does not route results between
 * activities. Checks read the footer's sums, dialogs and the orders the stub recorded.
 */
package com.norneno.presentation.feature.basket

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.norneno.data.dto.CartItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppDateSettings
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.api.GsonProvider
import com.norneno.domain.Cart
import com.norneno.domain.command.ClientInfoCommand
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.DateWheelPicker
import com.norneno.presentation.base.view.wheelPicker.TimeWheelPicker
import com.norneno.presentation.feature.auth.activity.LoginActivity
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.personalinfo.activity.PersonalInfoActivity
import com.norneno.presentation.feature.webpayment.activity.WebPaymentActivity
import com.norneno.stub.StubServer
import com.norneno.seedLine
import com.norneno.storeLocation
import com.norneno.signIn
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
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Calendar

/**
 * The basket, the order form and payment as a user reaches them: MainActivity on the basket, the
 * order form it starts for result, WebPaymentActivity on the stub's payment pages.
 */
@RunWith(RobolectricTestRunner::class)
class BasketOrderTest {

    /**
     * A new stub per test instance, stopped in tearDown.
     */
    private val stub = StubServer().start()
    private lateinit var city: City

    @Before
    fun setUp() {
        AppSettings.serverUrl = stub.url
        city = storeLocation(stub)
    }

    @After
    fun tearDown() {
        // Clears any client that signIn stored before stopping the stub, so no sign-in carries
        // over into the next test.
        AuthHolder.clearAuth()
        stub.stop()
    }

    /**
     * Advances the main looper by 2 s, which lets delayed UI work on these screens run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofSeconds(2), condition)

    private fun line(name: String, count: Int): CartItem = seedLine(stub, name, count)

    /**
     * The client is always id 1, which is why the tests look up the stub's orders under key 1.
     */
    private fun signIn(balance: Double) {
        signIn(stub, JsonObject().apply {
            addProperty("id", 1); addProperty("phone", "+79270000001"); addProperty("name", "Anna"); addProperty("balance", balance)
        })
    }

    /** The main screen that [startBasket] started, to take it through the pause of another activity. */
    private lateinit var mainScreen: ActivityController<MainActivity>

    /**
     * Keeps the controller in mainScreen so a test can later pause, stop and resume the same
     * MainActivity.
     */
    private fun startBasket(vararg lines: CartItem): MainActivity {
        mainScreen = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).setup()
        val main = mainScreen.get()
        // The basket is cleared first, so only the given lines are in it whatever an earlier
        // activity left there.
        main.basket.clear()
        lines.forEach { main.basket.addItem(it) }
        // The drawer's screens exist once the menu has loaded; a switch before that is not shown.
        waitFor { main.supportFragmentManager.findFragmentByTag("MenuFragment")?.isVisible == true }
        main.showMenuType(MenuTypeItem.BASKET)
        // Waits until the basket fragment has a view, because the row and footer helpers search
        // the activity's views for the recycler.
        waitFor { main.supportFragmentManager.findFragmentByTag("BasketFragment")?.view != null }
        return main
    }

    /**
     * A RecyclerView only creates rows for positions it has laid out. Measuring and laying it out
     * at 480 by 4000 makes room to bind every row of these short baskets, which
     * findViewHolderForAdapterPosition needs.
     */
    private fun Activity.recycler(): RecyclerView = findViewById<RecyclerView>(R.id.basket_recycler).apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
    }

    /**
     * The !! throws if the position was not laid out or does not exist.
     */
    private fun Activity.row(position: Int): View = recycler().findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * The footer is the adapter's last item, after all the cart lines.
     */
    private fun Activity.footer(): View = row(recycler().adapter!!.itemCount - 1)

    private fun latestDialogText(): String =
        (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The order form that the basket's order button starts, with request code 2. */
    private fun openForm(main: MainActivity): PersonalInfoActivity {
        // The click only records the started intent in the shadow. The form is then built from
        // that intent, after checking that the request code is 2.
        main.findViewById<View>(R.id.basket_order).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(2, started.requestCode)
        return Robolectric.buildActivity(PersonalInfoActivity::class.java, started.intent).setup().get()
    }

    /**
     * Collects the fields of every TitleListView child and keys them by model name; if a name
     * appears twice, toMap keeps the later one.
     */
    private fun PersonalInfoActivity.rows() = findViewById<View>(R.id.personal_info_fields).let { container ->
        (0 until (container as android.view.ViewGroup).childCount).map { container.getChildAt(it) }.filterIsInstance<TitleListView>()
            .flatMap { list -> list.views.entries.map { it.key.modelName to it.value } }.toMap()
    }

    /**
     * getValue throws if the form has no field with that name, so a typo fails loudly.
     */
    private fun PersonalInfoActivity.fill(vararg values: Pair<TextDataModelName, String>) =
        values.forEach { (name, value) -> rows().getValue(name).textView.editView.setText(value) }

    private fun PersonalInfoActivity.fillContactAndAddress() = fill(
        TextDataModelName.SENDER_NAME to "Anna", TextDataModelName.SENDER_PHONE to "9270000001",
        TextDataModelName.STREET to "Lenina", TextDataModelName.HOME to "5"
    )

    /** Gives this city's (JSON) first pickup point the working [hours] on every day of the week. */
    private fun JsonObject.setFirstPickupHours(hours: String) =
        getAsJsonArray("pickups")[0].asJsonObject.add("work_time", JsonObject().apply {
            // Builds work_time.glued with keys 1 through 7, all given the same hours string.
            add("glued", JsonObject().apply { (1..7).forEach { addProperty(it.toString(), hours) } })
        })

    /** The form's pickup point at [position], as its list lays it out. */
    private fun PersonalInfoActivity.pickupPoint(position: Int): View = findViewById<View>(R.id.personal_info_fields).let { container ->
        (0 until (container as android.view.ViewGroup).childCount).map { container.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
    }.run {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun PersonalInfoActivity.choosePayment(name: String) {
        val spinner = rows().getValue(TextDataModelName.PAYMENT_TYPE).itemView.findViewById<Spinner>(R.id.text_input_spinner)
        // The spinner position is the payment's index in the regional settings; a name that is not
        // there gives -1.
        val position = AppSettings.getRegionalSettings()!!.payments!!.indexOfFirst { it.name == name }
        spinner.setSelection(position)
        idle()
    }

    private fun PersonalInfoActivity.send() {
        findViewById<View>(R.id.personal_info_send).performClick()
        idle()
    }

    /** What the stub's page at [url] redirects to, as a web view would follow it. */
    private fun redirectOf(url: String): String = (URL(url).openConnection() as HttpURLConnection).run {
        // With redirects off, the 302 and its Location header are read instead of followed, which
        // gives the URL the web view would be sent to next.
        instanceFollowRedirects = false
        assertEquals(302, responseCode)
        getHeaderField("Location").also { disconnect() }
    }

    private fun pageOf(url: String): String = URL(url).readText()

    private fun WebPaymentActivity.webView(): WebView = findViewById(R.id.payment_d3s_view)

    @Test
    fun basketListsLinesChangesCountsShowsTheFooterAndEmptiesToTheMenu() {
        val main = startBasket(line("Philadelphia", 1), line("California", 2))
        assertEquals("Philadelphia", main.row(0).text(R.id.basket_item_name))
        assertTrue(main.row(1).text(R.id.basket_item_weight).isNotEmpty())
        // 700 for California at count 2.
        assertTrue(main.row(1).text(R.id.basket_item_cost).startsWith("700"))
        // 390 + 700 = 1090 with delivery 150 below the free-delivery sum of 1500.
        assertTrue(main.footer().text(R.id.footer_basket_sum).startsWith("1090"))
        assertTrue(main.footer().text(R.id.footer_basket_total).startsWith("1240"))
        main.row(0).findViewById<View>(R.id.counterPlusHorizontalContainer).performClick()
        idle()
        assertEquals(2, main.basket.getItems()[0].count)
        // Philadelphia at 2: 2 × 390 + 700 = 1480, still below 1500, so 1480 + 150 delivery =
        // 1630.
        assertTrue(main.footer().text(R.id.footer_basket_total).startsWith("1630"))
        // Pickup: no delivery, the 10% pickup discount of 1480 is 148.
        main.footer().findViewById<android.widget.CompoundButton>(R.id.footer_basket_pickup_switch).isChecked = true
        idle()
        // With pickup on, the delivery lines are hidden from the footer.
        assertEquals(View.GONE, main.footer().findViewById<View>(R.id.footer_basket_delivery_group).visibility)
        assertTrue(main.footer().text(R.id.footer_basket_total).startsWith("1332"))
        // A guest is offered sign-in for the bonuses the order earns.
        assertEquals(View.GONE, main.footer().findViewById<View>(R.id.footer_basket_bonus).visibility)
        main.footer().findViewById<View>(R.id.footer_basket_registration_view).performClick()
        // nextStartedActivity also consumes the recorded start, so later reads of the shadow do
        // not see it again.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Signed in there and back, the footer offers paying with the client's bonuses.
        mainScreen.pause().stop()
        signIn(balance = 500.0)
        ClientInfoCommand(main).execute(true) // as the sign-in's code check does
        mainScreen.restart().start().resume()
        idle()
        assertEquals(View.VISIBLE, main.footer().findViewById<View>(R.id.footer_basket_bonus).visibility)
        assertEquals(View.GONE, main.footer().findViewById<View>(R.id.footer_basket_registration).visibility)
        // − at 1 removes a line; the last one empties the basket, which offers the menu.
        repeat(2) { main.row(1).findViewById<View>(R.id.counterMinusHorizontalContainer).performClick(); idle() }
        assertEquals(1, main.basket.getItems().size)
        // Philadelphia was raised to 2 earlier, so two presses remove it as well and empty the
        // basket.
        repeat(2) { main.row(0).findViewById<View>(R.id.counterMinusHorizontalContainer).performClick(); idle() }
        assertTrue(main.basket.isEmpty())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.basket_empty).visibility)
        main.findViewById<View>(R.id.basket_empty_menu).performClick()
        waitFor { main.supportFragmentManager.findFragmentByTag("MenuFragment")?.isVisible == true }
    }

    @Test
    fun aCashOrderIsCreatedOnTheStubEmptiesTheBasketAndShowsTheHistory() {
        signIn(balance = 0.0)
        // 2 × 390 = 780 clears the district minimum of 500 that the form checks.
        val main = startBasket(line("Philadelphia", 2))
        val form = openForm(main)
        form.fillContactAndAddress()
        form.choosePayment("Cash")
        form.send()
        waitFor { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertTrue(main.basket.isEmpty())
        // The stub priced it from the seed: 2 × 390 plus delivery 150.
        val order = stub.state.orders.getValue(1).single()
        assertEquals(930.0, order.get("total").asDouble, 0.001)
        assertEquals("Lenina", order.get("street").asString)
        assertEquals(JsonPrimitive("STATUS_CONFIRMED"), order.get("status_order"))
        // Gives MainActivity the form's RESULT_OK by hand; it then switches to the order history.
        shadowOf(main).receiveResult(Intent(main, PersonalInfoActivity::class.java), Activity.RESULT_OK, null)
        waitFor { main.supportFragmentManager.findFragmentByTag("OrderHistoryFragment")?.isVisible == true }
    }

    @Test
    fun aPickupOnlyCityOrdersForPickupWithItsDiscount() {
        signIn(balance = 0.0)
        // Kazakhstan's Almaty only has pickup; here the stub keeps its point open round the clock.
        val kazakhstan = stub.state.seed.getAsJsonArray("countries")[1].asJsonObject
        val almaty = kazakhstan.getAsJsonArray("cities")[0].asJsonObject
        almaty.setFirstPickupHours("00:00 - 24:00")
        AppDateSettings.saveCountry(GsonProvider.gson.fromJson(kazakhstan, Country::class.java))
        AppDateSettings.saveCity(GsonProvider.gson.fromJson(almaty, City::class.java))
        // The first district of the saved city becomes the current district.
        AppDateSettings.saveDistrict(AppDateSettings.savedCity!!.districts!![0])

        val main = startBasket(line("Philadelphia", 1))
        val pickupSwitch = main.footer().findViewById<android.widget.CompoundButton>(R.id.footer_basket_pickup_switch)
        assertTrue(pickupSwitch.isChecked)
        // In a pickup-only city the switch is on and cannot be turned off.
        assertFalse(pickupSwitch.isEnabled)
        // 390 less the 10 % pickup discount, with no delivery.
        assertTrue(main.footer().text(R.id.footer_basket_total).startsWith("351"))

        val form = openForm(main)
        form.fill(TextDataModelName.SENDER_NAME to "Anna", TextDataModelName.SENDER_PHONE to "7010000001")
        form.pickupPoint(0).performClick()
        form.choosePayment("Cash")
        form.send()
        waitFor { form.isFinishing }
        val order = stub.state.orders.getValue(1).single()
        assertEquals(3001, order.getAsJsonObject("pickup_address").get("id").asInt)
        // 390 − 39 = 351, the discounted price, with no delivery added.
        assertEquals(351.0, order.get("total").asDouble, 0.001)
    }

    @Test
    fun onlineCardPaymentOpensThePaymentPageAndTheFormReportsFailSuccessAndBack() {
        // No signIn here: the order is placed as a guest.
        val main = startBasket(line("Philadelphia", 2))
        val form = openForm(main)
        form.fillContactAndAddress()
        form.choosePayment("Visa/MasterCard(Online)")
        form.send()
        // The send finishes asynchronously, so the test polls without consuming the start until
        // the payment activity has been requested.
        waitFor { shadowOf(form).peekNextStartedActivityForResult() != null }
        val payment = shadowOf(form).nextStartedActivityForResult
        assertEquals(PersonalInfoActivity.PAYMENT_REQUEST_CODE, payment.requestCode)

        // Unpaid: the billing stand-in leads to the fail URL, which ends the page with 14.
        var page = Robolectric.buildActivity(WebPaymentActivity::class.java, payment.intent).setup().get()
        // The page loads the stub's payments URL for transaction 1.
        val url = shadowOf(page.webView()).lastLoadedUrl
        assertEquals(stub.url + "payments/?transaction_id=1", url)
        // Calls the web view client as if the page had begun loading the redirect target, which is
        // how the page recognizes the result URL.
        shadowOf(page.webView()).webViewClient.onPageStarted(page.webView(), redirectOf(url), null)
        assertEquals(PersonalInfoActivity.PAYMENT_FAILED, shadowOf(page).resultCode)
        // The page's result is handed to the form by hand, and the form then shows its failure
        // dialog.
        shadowOf(form).receiveResult(payment.intent, PersonalInfoActivity.PAYMENT_FAILED, null)
        idle()
        assertEquals(form.getString(R.string.payment_fail), latestDialogText())

        // Back from the page is reported as not completed.
        page = Robolectric.buildActivity(WebPaymentActivity::class.java, payment.intent).setup().get()
        // The toolbar's navigation button is its first ImageButton child; clicking it acts as back
        // and finishes the page.
        page.findViewById<android.support.v7.widget.Toolbar>(R.id.web_payment_toolbar).let { toolbar ->
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        }
        assertTrue(page.isFinishing)
        // Passes on whatever code the page set, and the form reads it as a cancelled payment.
        shadowOf(form).receiveResult(payment.intent, shadowOf(page).resultCode, null)
        idle()
        assertEquals(form.getString(R.string.payment_cancelled), latestDialogText())

        // Paid by the test's own call: the page leads to the success URL and the order is placed.
        stub.state.markPaid(1)
        page = Robolectric.buildActivity(WebPaymentActivity::class.java, payment.intent).setup().get()
        shadowOf(page.webView()).webViewClient.onPageStarted(page.webView(), redirectOf(url), null)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        shadowOf(form).receiveResult(payment.intent, Activity.RESULT_OK, null)
        idle()
        assertEquals(form.getString(R.string.payment_success), latestDialogText())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertTrue(main.basket.isEmpty())
    }

    @Test
    fun googlePayRunsThe3dsPageAndItsResultFields() {
        val main = startBasket(line("Philadelphia", 2))
        val form = openForm(main)
        form.fillContactAndAddress()
        form.choosePayment("Google Pay")
        form.send()
        waitFor { shadowOf(form).peekNextStartedActivityForResult() != null }
        val payment = shadowOf(form).nextStartedActivityForResult
        val page = Robolectric.buildActivity(WebPaymentActivity::class.java, payment.intent).setup().get()
        // The check page URL comes from the redirect of the page the payment activity first
        // loaded.
        val check = redirectOf(shadowOf(page.webView()).lastLoadedUrl)
        // The check page's <pre> result goes through the JS bridge; unpaid it matches a fail field.
        shadowOf(page.webView()).webViewClient.onPageFinished(page.webView(), check)
        // Takes the text inside the first pre element of the check page; the !! throws if there is
        // none, and the dot in the pattern does not cross line breaks.
        page.answer(Regex("<pre>(.*)</pre>").find(pageOf(check))!!.groupValues[1])
        assertEquals(PersonalInfoActivity.PAYMENT_FAILED, shadowOf(page).resultCode)
        // A result without its Status reads as AUTH_FAIL, which is a fail field too.
        val again = Robolectric.buildActivity(WebPaymentActivity::class.java, payment.intent).setup().get()
        again.answer("""{"Success":false}""")
        assertEquals(PersonalInfoActivity.PAYMENT_FAILED, shadowOf(again).resultCode)
    }

    private fun WebPaymentActivity.answer(result: String) {
        // Reflection calls showPage on the bridge registered as D3SInterface whatever its
        // visibility, just as the page's script would.
        val bridge = shadowOf(webView()).getJavascriptInterface("D3SInterface")
        bridge.javaClass.getDeclaredMethod("showPage", String::class.java).apply { isAccessible = true }.invoke(bridge, result)
        idle()
    }

    @Test
    fun orderFormChecksRequiredFieldsMinimumSumClosedPickupPointAndThePreOrderWindow() {
        // A missing required field is marked on its field and nothing is sent.
        var main = startBasket(line("Philadelphia", 2))
        var form = openForm(main)
        form.fill(TextDataModelName.SENDER_NAME to "Anna", TextDataModelName.STREET to "Lenina", TextDataModelName.HOME to "5")
        form.send()
        // The phone field shows an error, and the count proves no order reached the stub.
        assertNotNull(form.rows().getValue(TextDataModelName.SENDER_PHONE).textView.editView.error)
        assertEquals(0, stub.state.orderCount)

        // Under the district's minimum sum of 500 a dialog says so.
        main = startBasket(line("California", 1))
        form = openForm(main)
        form.fillContactAndAddress()
        form.send()
        // The resource is a format string, so only the text before its first % placeholder is
        // compared.
        assertTrue(latestDialogText().startsWith(form.getString(R.string.personal_info_minimum_sum).substringBefore("%")))
        assertEquals(0, stub.state.orderCount)

        // A pickup point closed today cannot take an order without a pre-order time.
        val closedCity = stub.state.seed.getAsJsonArray("countries")[0].asJsonObject.getAsJsonArray("cities")[0].asJsonObject.deepCopy()
        closedCity.setFirstPickupHours("-")
        AppDateSettings.saveCity(GsonProvider.gson.fromJson(closedCity, City::class.java))
        // The form is built straight from newIntent here instead of through the basket.
        form = Robolectric.buildActivity(PersonalInfoActivity::class.java,
            PersonalInfoActivity.newIntent(RuntimeEnvironment.getApplication(), true, 0.0)).setup().get()
        form.fill(TextDataModelName.SENDER_NAME to "Anna", TextDataModelName.SENDER_PHONE to "9270000001")
        // The pickup row marks the point as closed.
        assertEquals(View.VISIBLE, form.pickupPoint(0).findViewById<View>(R.id.item_location_close).visibility)
        form.pickupPoint(0).performClick()
        form.send()
        assertEquals(form.getString(R.string.personal_info_pickup_closed), latestDialogText())

        // The "prepare for" picker offers times from now plus the pickup minimum (30 min) to 3 days ahead.
        form.rows().getValue(TextDataModelName.PRE_ORDER_PREPARE_FOR).textView.performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val dates = dialog.findViewById<DateWheelPicker>(R.id.pre_order_date)!!
        val date = dates.getDate()!!
        val time = dialog.findViewById<TimeWheelPicker>(R.id.pre_order_time)!!.getTime()!!
        // Seconds are set to 0 because the wheels only hold hours and minutes.
        val offered = Calendar.getInstance().apply { set(date.year, date.month, date.day, time.hours, time.minutes, 0) }
        val earliest = Calendar.getInstance().apply { add(Calendar.MINUTE, 30) }
        // The 60 s slack covers the lost seconds. For example, a picker at 12:30 against an
        // earliest time of 12:30:45 is 45 s short, which stays inside the slack.
        assertTrue(offered.timeInMillis >= earliest.timeInMillis - 60_000)
        // The positive button stores the chosen time in the prepare-for field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(form.rows().getValue(TextDataModelName.PRE_ORDER_PREPARE_FOR).getValue().isEmpty())
        // With a time inside the window the closed point takes the pre-order.
        form.send()
        waitFor { form.isFinishing }
        // With a prepare-for time set, the order to the closed point reaches the stub.
        assertEquals(1, stub.state.orderCount)
        // The date wheel runs to the window's last day, though that day's end is earlier than now + 30 min.
        val lastDay = Calendar.getInstance().apply { add(Calendar.DATE, 3) }
        dates.setDate(lastDay, false)
        // The wheel keeps the day three days ahead instead of moving it back.
        assertEquals(lastDay.get(Calendar.DATE), dates.getDate()!!.day)
    }
}
