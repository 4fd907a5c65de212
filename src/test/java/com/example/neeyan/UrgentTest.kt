/*
 * Exercises the SOS screen as deaf_user against the stub server and Robolectric's location
 * shadows. openSos opens the screen and returns the user id. holdSos presses the SOS button on the
 * Compose test clock, and urgentsOf reads the urgents the stub stored for that applicant. The
 * tests cover the five-second hold, an early release, a release during a blocked registration, the
 * operator chat, ending the session, a disabled button, a disabled location service and restoring
 * a session.
 */
package com.example.neeyan

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UrgentTest : AppTest() {
    /**
     * The idle label of the SOS button; holdSos finds the button by this text.
     */
    private val sosIdle = "برای حدود ۵ ثانیه نگه دارید تا فوریت ثبت شود"

    private fun urgentsOf(userId: Long) = synchronized(stub) { stub.urgents.filter { it.body["applicant"].asLong == userId } }

    private fun openSos(): Long {
        val user = signIn("deaf_user")
        launch()
        openService("کمک فوری (SOS)")
        waitFor("نوع فوریت")
        return user.userId
    }

    /**
     * Holds the SOS button for [millis] of the screen's clock, until [until] shows, then lets go.
     */
    private fun holdSos(millis: Long, until: String) {
        // The button's text changes while it is held, so the touch goes through the root.
        val center = waitFor(sosIdle).fetchSemanticsNode().boundsInRoot.center
        val root = rule.onAllNodes(isRoot())[0]
        root.performTouchInput { down(center) }
        rule.mainClock.advanceTimeBy(millis)
        waitFor(until)
        root.performTouchInput { up() }
    }

    @Test
    fun registersWithLocationChatsWithTheOperatorAndEnds() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The stub's fused location client answers with the newest last known fix of the enabled
        // providers, so this fix, stamped with the current time, is the one the screen reads.
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 35.7575
            longitude = 51.4101
            time = System.currentTimeMillis()
        })
        val userId = openSos()
        waitFor("آدرس تقریبی: تهران، میدان ونک")
        click("اورژانس")
        // 5,200 ms is past the five-second hold, so the registration is sent with the chosen
        // category as service_type urg.
        holdSos(5_200, until = "فوریت ثبت شد")
        val urgent = urgentsOf(userId).single()
        assertEquals("urg", urgent.body["service_type"].asString)
        assertEquals("تهران، میدان ونک", urgent.body["address"].asString)
        assertEquals("درخواست فوریت برای «اورژانس» توسط کاربر ثبت شد.", urgent.body["message"].asString)

        rule.onAllNodes(hasSetTextAction())[0].performTextInput("دستم آسیب دیده")
        click(">")
        // Waits in real time, because the stub stores the sent message on its own server thread.
        rule.waitUntil(10_000) { synchronized(stub) { urgent.messages.any { it.message == "دستم آسیب دیده" && it.source == "usr" } } }

        listOf("آمبولانس در راه است", "کجا هستید؟").forEach {
            post("api/urgent_operator/send_message/", """{"request_id":${urgent.id},"source":"opr","message":"$it","datetime":"now"}""")
        }
        // The stub's get_message returns only operator messages, and 16 s of screen clock gives
        // the app's polling time to fetch them.
        rule.mainClock.advanceTimeBy(16_000)
        waitFor("آمبولانس در راه است")
        waitFor("کجا هستید؟")

        click("پایان فوریت")
        click("موافقتم")
        waitFor("SOS – نوع فوریت را انتخاب کنید")
        // Ending must also remove the stored active session, so the screen does not restore it
        // later.
        assertFalse(context.getSharedPreferences("neeyan_urgent_session", Context.MODE_PRIVATE).contains("active"))
        assertFalse(exists("کجا هستید؟"))
    }

    @Test
    fun releasingBeforeFiveSecondsRegistersNothing() {
        val userId = openSos()
        click("پلیس")
        // After 2 of the 5 seconds the label reads 3 seconds left. Then the button is released,
        // and 4 more seconds bring the idle label back.
        holdSos(2_000, until = "نگه دارید… 3 ثانیه تا ثبت فوریت")
        rule.mainClock.advanceTimeBy(4_000)
        waitFor(sosIdle)
        assertTrue(urgentsOf(userId).isEmpty())
    }

    @Test
    fun releasingWhileTheServerRegistersKeepsTheRegistration() {
        val userId = openSos()
        click("اجتماعی")
        // The stub answers nothing while the test holds it.
        synchronized(stub) {
            // The lock stays held past the countdown's end and the release, so the screen must
            // keep a registration it has already started.
            holdSos(5_200, until = "نگه دارید… 0 ثانیه تا ثبت فوریت")
            rule.mainClock.advanceTimeBy(500)
        }
        waitFor("فوریت ثبت شد")
        assertEquals("sco", urgentsOf(userId).single().body["service_type"].asString)
    }

    @Test
    fun sosStaysDisabledUntilACategoryIsChosen() {
        openSos()
        waitFor("SOS – نوع فوریت را انتخاب کنید").assertIsNotEnabled()
    }

    @Test
    fun deviceLocationOffAsksToOpenTheSettings() {
        shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        openSos()
        waitFor("برای دریافت موقعیت، سرویس موقعیت مکانی دستگاه را روشن کنید.")
    }

    @Test
    fun reopeningTheScreenRestoresAnActiveSession() {
        val userId = openSos()
        click("آتش\u200cنشانی")
        holdSos(5_200, until = "فوریت ثبت شد")
        val urgent = urgentsOf(userId).single()
        assertEquals("fir", urgent.body["service_type"].asString)
        post("api/urgent_operator/send_message/", """{"request_id":${urgent.id},"source":"opr","message":"نیروها اعزام شدند","datetime":"now"}""")

        click("خانه")
        click("کمک فوری (SOS)")
        // Going home and back must restore the session, including the operator message posted
        // meanwhile.
        waitFor("نیروها اعزام شدند")
        waitFor("فوریت ثبت شد")
        waitFor("پایان فوریت")
    }
}
