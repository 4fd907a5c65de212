/*
 * Checks the translator side of interpreter requests against the stub server. Requests are posted
 * straight to the server for made-up applicants. A translator then accepts, cancels or opens one
 * in the app, and stateOf reads the stored state and translator back. The last test hosts
 * ServicesNavHost on its own to reach a details route whose id is not a number.
 */
package com.example.neeyan

import androidx.compose.ui.test.performClick
import androidx.activity.compose.setContent
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.neshan.mapsdk.MapView

class TranslatorDispatchTest : AppTest() {
    /**
     * The stub's translator_history returns every pending request, whoever made it, so pending
     * requests left by other tests would otherwise appear in this list.
     */
    @Before
    fun onlyThisTestsRequests() = synchronized(stub) { stub.requests.clear() }

    /**
     * Returns the id that the stub hands out in its ok reply.
     */
    private fun request(applicant: Long, date: String, address: String, location: String = ""): Long = post(
        "api/translator/register_request/",
        """{"applicant":$applicant,"date":"$date","time":"14:30","duration":90,"address":"$address","location":"$location","comment":"ورودی شمالی"}"""
    )["request_id"].asLong

    private fun stateOf(id: Long) = synchronized(stub) { stub.requests.single { it.id == id }.let { it.state to it.translator } }

    @Test
    fun acceptsThenCancelsARequestOnTheServer() {
        val first = request(9001, "2027-03-21", "بانک ملت، شعبه ونک")
        request(9002, "2026-12-20", "بیمارستان سینا")
        val translator = signIn("translator")
        launch()
        openService("سامانه اعزام مترجم")
        waitFor("در انتظار تایید")
        waitFor("۱۴۰۶/۰۱/۰۱")
        waitFor("۱۴۰۵/۰۹/۲۹")

        rule.onAllNodes(hasText("تأیید"))[0].performClick()
        clickLast("تأیید")
        waitFor("تأیید شده")
        // The stub accepts only a pending request, and only from an account of role translator; it
        // records that account as the request's translator.
        assertEquals("accepted" to translator.userId, stateOf(first))

        click("لغو")
        clickLast("لغو درخواست")
        waitFor("لغو شده")
        // The stub lets a translator cancel only a request that the same translator accepted.
        assertEquals("cancel", stateOf(first).first)
    }

    @Test
    fun detailsShowTheRequestOnTheMapAndApproveIt() {
        val id = request(9003, "2027-03-21", "دادگستری تهران", "35.7575,51.4101")
        signIn("translator")
        val scenario = launch()
        openService("سامانه اعزام مترجم")
        click("جزئیات")
        waitFor("ورودی شمالی")
        // The duration of 90 is expected as 1 hour 30 minutes, and the time as 14:30 in Persian
        // digits.
        listOf("۱۴۰۶/۰۱/۰۱", "۱۴:۳۰", "۱ ساعت ۳۰ دقیقه", "دادگستری تهران").forEach { waitFor(it) }
        val map = viewsOf(scenario, MapView::class.java).single()
        assertEquals(35.7575, map.cameraTargetPosition.latitude, 1e-9)
        assertEquals(51.4101, map.cameraTargetPosition.longitude, 1e-9)
        assertEquals(1, map.markers.size)

        click("تأیید درخواست")
        clickLast("تأیید")
        waitFor("سامانه اعزام مترجم")
        assertEquals("accepted", stateOf(id).first)
    }

    @Test
    fun anIdThatIsNotANumberShowsNotFound() {
        signIn("translator")
        lateinit var navController: NavHostController
        launch().onActivity {
            it.setContent {
                navController = rememberNavController()
                ServicesNavHost(navController = navController, userRole = USER_ROLE_TRANSLATOR)
            }
        }
        waitFor("سامانه اعزام مترجم")
        // Navigation has to run on the UI thread.
        rule.runOnUiThread { navController.navigate("services/translator_dispatch_details/abc?mode=editable") }
        waitFor("درخواست پیدا نشد")
    }
}
