/*
 * Drives the sign-language interpreter request screens as the deaf_user account and checks what
 * reaches the stub server's request list. openRequests signs in, launches the activity and opens
 * the service, keeping the scenario so a test can find the MapView in it. submitForm confirms a
 * form and closes its success dialog. Each test then reads the stored requests through requestsOf,
 * which keeps only this user's requests.
 */
package com.example.neeyan

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.neshan.mapsdk.MapView

class SignLangRequestsTest : AppTest() {
    /**
     * The lock is the same monitor the stub server's HTTP handler answers under, so the list is
     * not read while a request is changing it.
     */
    private fun requestsOf(userId: Long) = synchronized(stub) { stub.requests.filter { it.applicant == userId } }

    private lateinit var scenario: ActivityScenario<MainActivity>

    private fun openRequests(): Long {
        val user = signIn("deaf_user")
        scenario = launch()
        openService("مترجم زبان اشاره")
        return user.userId
    }

    private fun submitForm() {
        click("ثبت درخواست")
        waitFor("درخواست شما ثبت شد و برای مترجمین ارسال می‌شود.")
        click("باشه")
    }

    private fun back() = click("بازگشت")

    @Test
    fun createsEditsAndCancelsARequestFromTheList() {
        val userId = openRequests()
        waitFor("هنوز درخواستی ثبت نکرده‌اید.")
        click("درخواست جدید")
        waitFor("محل حضور مترجم").performTextInput("بانک ملی، شعبه مرکزی")
        waitFor("مدت (ساعت)").performTextReplacement("2")
        submitForm()
        val request = requestsOf(userId).single()
        // Two hours typed into the hour field are expected in the body as a duration of 2 × 60 =
        // 120.
        assertEquals(120f, request.body["duration"].asFloat)
        back()
        waitFor("بانک ملی، شعبه مرکزی")
        waitFor("در انتظار تایید")

        click("ویرایش")
        waitFor("بانک ملی، شعبه مرکزی").performTextReplacement("بیمه تأمین اجتماعی")
        submitForm()
        // single() also shows that editing replaced the stored body and added no second request;
        // the stub only updates a pending request of the same applicant.
        assertEquals("بیمه تأمین اجتماعی", requestsOf(userId).single().body["address"].asString)
        back()

        click("لغو")
        waitFor("دلیل لغو").performTextInput("وقت ملاقات عوض شد")
        clickLast("لغو درخواست")
        waitFor("لغو شده")
        assertEquals("cancel", requestsOf(userId).single().state)
    }

    private fun pick(dropdown: String, option: String) {
        click(dropdown)
        clickLast(option)
    }

    @Test
    fun submitsTheFormWithTheDatePickedAndThePointTappedOnTheMap() {
        val userId = openRequests()
        click("درخواست جدید")
        waitFor("محل حضور مترجم").performTextInput("دادگاه خانواده")
        waitFor("مدت (دقیقه)").performTextReplacement("30")
        waitFor("توضیحات").performTextInput("طبقه دوم")
        click("انتخاب تاریخ")
        pick("سال", "1408")
        pick("ماه", "اسفند")
        pick("روز", "5")
        click("تایید")
        // The picked Solar Hijri date 1408/12/05 is shown in Persian digits and is expected to be
        // sent below as the Gregorian 2030-02-23.
        waitFor("۱۴۰۸/۱۲/۰۵")
        val map = viewsOf(scenario, MapView::class.java).single()
        val now = SystemClock.uptimeMillis()
        // A lone ACTION_UP is enough, because the stub MapView acts only on up events. A quarter
        // of the width and height lands north-west of the centre: on a 400-pixel view, 100 pixels
        // each way is about 0.034° at the starting zoom of 12.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, map.width / 4f, map.height / 4f, 0))
        submitForm()
        val body = requestsOf(userId).single().body
        assertEquals("2030-02-23", body["date"].asString)
        // The time is never set in this test, so the expected 09:00 is the form's own default.
        assertEquals("09:00", body["time"].asString)
        assertEquals(90f, body["duration"].asFloat)
        assertEquals("طبقه دوم", body["comment"].asString)
        val (lat, lng) = body["location"].asString.split(",").map { it.toDouble() }
        // The sent location must equal the camera target, so the tap is expected to move the
        // camera onto the tapped point and place one marker there.
        assertEquals(map.cameraTargetPosition.latitude, lat, 1e-9)
        assertEquals(map.cameraTargetPosition.longitude, lng, 1e-9)
        assertEquals(1, map.markers.size)
    }

    @Test
    fun aPendingRequestBlocksANewOne() {
        val user = signIn("deaf_user")
        // The request is posted straight to the server before the app starts, so the list opens
        // with a pending request dated 2027-03-21, shown as ۱۴۰۶/۰۱/۰۱.
        post(
            "api/translator/register_request/",
            """{"applicant":${user.userId},"date":"2027-03-21","time":"10:00","duration":60,"address":"بانک","location":"","comment":""}"""
        )
        launch()
        openService("مترجم زبان اشاره")
        waitFor("۱۴۰۶/۰۱/۰۱")
        click("درخواست جدید")
        waitFor("درخواست در انتظار تایید")
        assertTrue(exists("تا وقتی درخواست قبلی شما در انتظار تایید است، نمی‌توانید درخواست جدیدی ثبت کنید."))
        // The address field must be absent, so the block message takes the form's place.
        assertTrue(!exists("محل حضور مترجم"))
    }
}
