/*
 * Runs sign-up and login against the stub server. Deaf users enter a phone number and confirm it
 * with the code the stub issued, read back from its otps map, while translators log in with a
 * username and password. After each flow the test checks what AuthRepositoryImpl stored in the
 * "neeyan_auth" preferences, including that no password appears among those values. Phone numbers
 * get a time-based suffix so tests sharing the one stub server never reuse a number.
 */
package com.example.neeyan

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import com.example.neeyan.auth.AuthRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SignInTest : AppTest() {
    private fun enterPhone(phone: String) {
        click("کاربر نیان")
        waitFor("شماره تلفن همراه").performTextInput(phone)
        click("دریافت کد تأیید")
    }

    private fun storedValues() = context.getSharedPreferences("neeyan_auth", 0).all.values

    /**
     * Takes the last code issued for the phone, so after a resend it returns the newer code.
     */
    private fun codeFor(phone: String) = synchronized(stub) { stub.otps.values.last { it.phone == phone }.code }

    @Test
    fun deafUserSignsUpWithTheServersCodeAndStaysSignedIn() {
        // The suffix is nanoTime modulo 10,000,000, for example 123456789 gives 3456789 and the
        // phone "09353456789".
        val phone = "0935${System.nanoTime() % 10_000_000}"
        launch()
        enterPhone(phone)
        waitFor("کد تأیید")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(codeFor(phone))
        click("تأیید")
        waitFor("نام").performTextInput("سارا")
        waitFor("نام خانوادگی").performTextInput("کریمی")
        click("ورود به نیان")
        waitFor("کاربر نیان")
        val saved = AuthRepositoryImpl(context).authInfo!!
        assertEquals(phone, saved.phone)
        assertEquals("سارا", saved.firstName)
        val account = synchronized(stub) { stub.accounts.single { it.username == phone } }
        assertEquals(account.id, saved.userId)
        // None of the stored auth values may equal the account password the stub holds.
        assertFalse(storedValues().contains(account.password))

        // A relaunch finds the session and skips sign-in.
        launch()
        waitFor("خانه")
        assertFalse(exists("شماره تلفن همراه"))
    }

    @Test
    fun wrongCodeShowsTheServersMessageAndStaysOnTheCodeScreen() {
        val phone = "0936${System.nanoTime() % 10_000_000}"
        launch()
        enterPhone(phone)
        waitFor("کد تأیید")
        // Picks whichever of two fixed codes differs from the issued one, so the entry is always
        // wrong.
        val wrong = if (codeFor(phone) == "000000") "111111" else "000000"
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(wrong)
        click("تأیید")
        waitFor("کد وارد شده اشتباه است.")
        assertFalse(exists("ورود به نیان"))
    }

    @Test
    fun resentCodeReplacesTheFirstOne() {
        val phone = "0938${System.nanoTime() % 10_000_000}"
        launch()
        enterPhone(phone)
        waitFor("کد تأیید")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("1")
        click("ارسال دوباره کد")
        // The screen for the new code starts with an empty field.
        rule.waitUntil(10_000) { rule.mainClock.advanceTimeByFrame(); !exists("1") }
        // The resend makes the stub issue a second code for the same phone.
        assertEquals(2, synchronized(stub) { stub.otps.values.count { it.phone == phone } })
        rule.onAllNodes(hasSetTextAction())[0].performTextInput(codeFor(phone))
        click("تأیید")
        waitFor("نام خانوادگی")
        // Only the newest code is checked, and entering it must have marked it verified.
        assertTrue(synchronized(stub) { stub.otps.values.last { it.phone == phone }.verified })
    }

    private fun logIn(password: String) {
        launch()
        click("مترجم زبان اشاره")
        waitFor("نام کاربری").performTextInput("translator1")
        waitFor("رمز عبور").performTextInput(password)
        click("ورود")
    }

    @Test
    fun serverBypassSkipsTheCodeScreen() {
        val phone = "0937${System.nanoTime() % 10_000_000}"
        // The flag lives on the shared stub, so it is cleared in finally so that later tests still
        // go through the code screen even if this one fails.
        synchronized(stub) { stub.bypassOtp = true }
        try {
            launch()
            enterPhone(phone)
            waitFor("نام خانوادگی")
        } finally {
            synchronized(stub) { stub.bypassOtp = false }
        }
        // Even with the code screen skipped, the stub records a single code for the phone, marked
        // verified.
        assertTrue(synchronized(stub) { stub.otps.values.single { it.phone == phone }.verified })
    }

    @Test
    fun translatorLogsInToTheTranslatorsHome() {
        logIn("pass1234")
        waitFor("خانه")
        assertEquals("translator", AuthRepositoryImpl(context).authInfo!!.role)
        // The login password must not appear among the stored auth values.
        assertFalse(storedValues().contains("pass1234"))
        click("خدمات")
        waitFor("سامانه اعزام مترجم")
    }

    @Test
    fun wrongPasswordLeavesTheTranslatorOnTheLoginScreen() {
        logIn("wrong")
        // The button shows its label again once the server has answered.
        waitFor("ورود")
        assertTrue(exists("ورود مترجم"))
        // A failed login leaves no session stored.
        assertNull(AuthRepositoryImpl(context).authInfo)
    }
}
