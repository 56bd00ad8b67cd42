/*
 * Drives LoginActivity under Robolectric against a local StubServer, checking both the sign-up
 * path and the form's refusals. setUp points AppSettings at the stub and loads the regional
 * settings from the stub's seed before any activity opens. Helpers type into fields, click, run
 * the main looper briefly and read dialogs, so each step's posted work finishes before the next
 * step. Results are checked on screen and in the stub's recorded state: SMS codes, sessions and
 * client balances.
 */
package com.norneno.presentation.feature.auth.activity

import android.app.Activity
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.NorneNo.TolyattiShinsei.R
import com.google.gson.JsonParser
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.settings.AppSettings
import com.norneno.data.storage.AuthHolder
import com.norneno.data.ws.api.GsonProvider
import com.norneno.presentation.base.view.inputView.TextInputView
import com.norneno.presentation.base.view.pinCode.PinEntryEditText
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.CustomDateTimePicker
import com.norneno.stub.StubServer
import com.norneno.storeLocation
import com.norneno.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Sign-in as a user goes through it: LoginActivity against the stub, phone to SMS code. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * Each test instance starts its own stub, and tearDown stops it, so the stub's state is fresh
     * for every test.
     */
    private val stub = StubServer().start()
    private val phone = "+7999123-45-67"

    @Before
    fun setUp() {
        AppSettings.serverUrl = stub.url
        storeLocation(stub)
        // The regional settings come from the seed's menu.regional_settings object, so the form's
        // masks and rules follow the stub's data.
        val regional = stub.state.seed.getAsJsonObject("menu").getAsJsonObject("regional_settings")
        AppSettings.setRegionalSettings(GsonProvider.gson.fromJson(regional, RegionalSettings::class.java))
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Runs the main looper's tasks that are due within the next 100 ms, so posted UI work finishes
     * before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun waitFor(condition: () -> Boolean) = waitUntil(Duration.ofMillis(100), condition)

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Expects a TitleListView as the container's first child; first throws if no input has that
     * model name, and the cast fails if the input is not a TextInputView.
     */
    private fun Activity.input(container: Int, name: TextDataModelName): TextInputView =
        (findViewById<ViewGroup>(container).getChildAt(0) as TitleListView).getInputViews().entries
            .first { it.key.modelName == name }.value as TextInputView

    private fun Activity.type(container: Int, name: TextDataModelName, text: String) {
        input(container, name).editView.setText(text)
        idle()
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /** The message of the dialog on top, which is then closed. */
    private fun dialogMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.dismiss()
        idle()
        return message
    }

    /**
     * The referral defaults to an empty string, so each call clears any code left by an earlier
     * call before the login button is pressed.
     */
    private fun Activity.fillLogin(phoneDigits: String, captcha: String, referral: String = "") {
        type(R.id.loginFields, TextDataModelName.CLIENT_PHONE, phoneDigits)
        type(R.id.loginFields, TextDataModelName.CLIENT_REFERRAL_CODE, referral)
        // The captcha is set directly without idling, because click idles the looper right after
        // pressing the button.
        findViewById<TextView>(R.id.loginCaptchaEdit).text = captcha
        click(R.id.loginButton)
    }

    /**
     * Depth-first search of the view tree that returns the first CustomDateTimePicker found, or
     * null if there is none.
     */
    private fun View.picker(): CustomDateTimePicker? = this as? CustomDateTimePicker
        ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).picker() } }

    private fun Activity.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun aNewClientSignsUpWithAReferralCodeAndFinishesSignedIn() {
        // Seeds client 1 with the code FRND0001 and a zero balance, so the final balance check
        // shows what the referral paid the inviter.
        stub.state.clients[1] = JsonParser.parseString(
            """{"id": "1", "phone": "+79990000001", "name": "Oleg", "referral_code": "FRND0001", "balance": 0.0}"""
        ).asJsonObject
        val activity = open()

        // The referral code matches the seeded client's code; the auth view shows that the
        // registration step was reached.
        activity.fillLogin("9991234567", "x7k", "FRND0001")
        assertTrue(activity.isShown(R.id.authView))
        activity.type(R.id.registrationFields, TextDataModelName.CLIENT_NAME, "Anna")
        activity.click(R.id.registrationButton)
        // Registration answers asynchronously, so the test polls until the PIN container appears.
        waitFor { activity.isShown(R.id.registrationPinContainer) }
        assertEquals("Enter the code from the SMS sent to $phone", activity.findViewById<TextView>(R.id.registrationCodeSms).text.toString())

        // Reads the code that the stub recorded for this phone. Appending it completes the PIN,
        // and that alone makes the activity check the code and finish.
        activity.findViewById<PinEntryEditText>(R.id.registrationPinView).append(stub.state.smsCodes.getValue(phone))
        waitFor { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The token the app stored must be one the stub holds a session for, and that session's
        // value must be 2.
        assertEquals(stub.state.sessions[AuthHolder.getToken()], 2)
        assertEquals("Anna", AuthHolder.getClient()!!.name)
        // The registration bonus and the invited friend's bonus; the inviter gets the inviter's one.
        assertEquals(200.0, AuthHolder.getClient()!!.balance!!, 0.001)
        // The seeded inviter went from 0 to 100.
        assertEquals(100.0, stub.state.clients.getValue(1).get("balance").asDouble, 0.001)
    }

    @Test
    fun theFormsRejectWhatTheirRulesDoNotLetThrough() {
        val activity = open()

        // Phone: only the country's prefix counts as empty, a partial number is refused.
        activity.fillLogin("", "x7k")
        assertEquals("Fill in the field \u201cPhone\u201d", dialogMessage())
        activity.fillLogin("999123", "x7k")
        assertEquals("Enter the whole phone number in the field \u201cPhone\u201d", dialogMessage())
        activity.type(R.id.loginFields, TextDataModelName.CLIENT_PHONE, "9991234567")
        // Typed digits are shown through the phone mask, with the country prefix added in front.
        assertEquals("+7 (999) 123-45-67", activity.input(R.id.loginFields, TextDataModelName.CLIENT_PHONE).editView.text.toString())
        // Captcha under 3 characters, a referral code short of its mask.
        activity.fillLogin("9991234567", "x7")
        assertEquals("Enter the characters in the picture", dialogMessage())
        activity.fillLogin("9991234567", "x7k", "FRND00")
        assertEquals("The referral code is too short", dialogMessage())
        activity.fillLogin("9991234567", "x7k")
        assertTrue(activity.isShown(R.id.authView))

        // Name required; the birthday picker stops 11 years before this year.
        activity.click(R.id.registrationButton)
        assertEquals("Fill in the field \u201cName\u201d", dialogMessage())
        activity.input(R.id.registrationFields, TextDataModelName.CLIENT_BIRTHDAY).performClick()
        idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // The picker's latest selectable year is this year minus 11; for example, in 2030 maxYear
        // would be 2019.
        assertEquals(Calendar.getInstance()[Calendar.YEAR] - 11, picker.window!!.decorView.picker()!!.maxYear)
        picker.dismiss()
        activity.type(R.id.registrationFields, TextDataModelName.CLIENT_NAME, "Anna")
        activity.click(R.id.registrationButton)
        waitFor { activity.isShown(R.id.registrationPinContainer) }
        // Kept so the test can show later that a refused resend left the stub's code unchanged.
        val code = stub.state.smsCodes.getValue(phone)

        // Six digits; a new code only 60 s after the last one.
        val pin = activity.findViewById<PinEntryEditText>(R.id.registrationPinView)
        // Three digits do not fill the six-digit PIN, so nothing is checked until the button is
        // pressed.
        pin.append("123")
        activity.click(R.id.registrationButton)
        assertEquals("The code has 6 digits", dialogMessage())
        activity.click(R.id.registrationSendCodeAgain)
        assertTrue(dialogMessage().startsWith("A new code can be requested in"))
        // The refused resend never reached the stub, so its stored code is still the first one.
        assertEquals(code, stub.state.smsCodes[phone])

        // A wrong code is reported and signs nobody in.
        val wrong = code.dropLast(1) + (if (code.last() == '0') '1' else '0')
        // Clears the three digits entered earlier, so the PIN holds exactly the six wrong digits
        // and the check runs on its own.
        pin.clearCode()
        pin.append(wrong)
        waitFor { ShadowToast.getTextOfLatestToast() == "The code is wrong" }
        assertFalse(activity.isFinishing)
        assertNull(AuthHolder.getToken())

        // Moves the last send time 61 s back so the 60 s limit has passed without the test having
        // to wait.
        AuthHolder.lastSendCodeTime = System.currentTimeMillis() - 61_000
        activity.click(R.id.registrationSendCodeAgain)
        // The resend reaches the stub asynchronously, so the test polls until the stub stores a
        // different code.
        waitFor { stub.state.smsCodes[phone] != code }
        assertNotEquals(code, stub.state.smsCodes[phone])
    }
}
