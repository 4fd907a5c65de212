/*
 * Drives the signed-in app frame under Robolectric, using the AppTest helpers, and checks tab
 * titles, back navigation, home shortcuts, the services each role gets, profile saving and
 * validation, edits kept across activity recreation, and avatar replacement. Each test first
 * stores a session with signIn, so MainActivity starts past sign-in, then finds and clicks nodes
 * by their visible text or content description and waits for screens that depend on server
 * answers. Checks against the stub server's accounts hold the stub's lock, as the other helpers
 * do, because the server runs on other threads. The avatar test renders the window into a bitmap
 * and counts pixels of a known colour.
 */
package com.example.neeyan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

class FrameTest : AppTest() {
    @Test
    fun titlesFollowTheTabAndRouteAndBackReturnsInsideServices() {
        signIn("deaf_user")
        launch()
        waitFor("کاربر نیان")
        click("خدمات")
        waitFor("خدمات نیان برای کاربران ناشنوا")
        // The back label is absent on the services home and appears only once a service route is
        // open, which the check after the SOS tile confirms.
        assertFalse(exists("بازگشت"))
        click("کمک فوری (SOS)")
        waitFor("ثبت فوریت")
        assertTrue(exists("بازگشت"))
        click("بازگشت")
        waitFor("خدمات نیان برای کاربران ناشنوا")
        assertFalse(exists("بازگشت"))
        click("پروفایل")
        waitFor("انتخاب تصویر")
    }

    @Test
    fun eachHomeShortcutOpensItsService() {
        signIn("deaf_user")
        launch()
        click("تبدیل گفتار ↔ متن")
        waitFor("تبدیل متن به گفتار")
        click("خانه")
        click("کمک فوری (SOS)")
        waitFor("نوع فوریت")
        click("خانه")
        click("مترجم زبان اشاره")
        waitFor("درخواست جدید")
        click("خانه")
        // The profile label shows more than once on the home screen; click would take the first
        // node, so the second node in semantics order is clicked here as the home shortcut.
        rule.onAllNodes(hasText("پروفایل"))[1].performClick()
        waitFor("انتخاب تصویر")
    }

    @Test
    fun servicesHomeOffersEachRoleItsOwnServices() {
        signIn("deaf_user")
        val deaf = launch()
        click("خدمات")
        listOf("تبدیل گفتار ↔ متن", "کمک فوری (SOS)", "مترجم زبان اشاره").forEach { waitFor(it) }
        // Closing the deaf user's activity first leaves only the translator's activity, launched
        // with the newly stored session, on screen.
        deaf.close()

        // For this role signIn reuses the stub's existing translator account instead of adding a
        // new one.
        signIn("translator")
        launch()
        click("خدمات")
        waitFor("سامانه اعزام مترجم")
        assertFalse(exists("کمک فوری (SOS)"))
        click("مترجم آنلاین")
        waitFor("مترجم آنلاین (به زودی ...)")
    }

    @Test
    fun profileSavesToTheServerAndTheTopBarShowsTheInitials() {
        val user = signIn("deaf_user")
        launch()
        click("پروفایل")
        waitFor("انتخاب تصویر")
        // The editable fields are used in semantics order as first name, last name and phone.
        val fields = rule.onAllNodes(hasSetTextAction())
        fields[0].performTextInput("نرگس")
        fields[1].performTextInput("موسوی")
        fields[2].performTextInput(user.phone)
        click("ذخیره")
        waitFor("اطلاعات ذخیره شد")
        synchronized(stub) {
            val account = stub.accounts.single { it.id == user.userId }
            assertEquals("نرگس موسوی", account.firstName + " " + account.lastName)
        }
        click("خانه")
        // The top bar's initials are the first letters of the two saved names, ن from نرگس and م
        // from موسوی.
        waitFor("نم")

        // A fresh activity must show the saved first name again, with nothing typed into it.
        launch()
        click("پروفایل")
        waitFor("نرگس")
    }

    @Test
    fun saveStaysDisabledWhileARequiredFieldIsBlank() {
        signIn("deaf_user")
        launch()
        click("پروفایل")
        waitFor("انتخاب تصویر")
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("نرگس")
        rule.onAllNodes(hasSetTextAction())[1].performTextInput("موسوی")
        // The phone field is still blank here, so the save button must stay disabled until it is
        // filled.
        waitFor("ذخیره").assertIsNotEnabled()
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("09120000000")
        waitFor("ذخیره").assertIsEnabled()
    }

    @Test
    fun unsavedProfileEditsSurviveARotation() {
        signIn("deaf_user")
        // commit writes synchronously, so the seeded first name is stored before the activity
        // starts and reads it.
        context.getSharedPreferences("neeyan_profile", 0).edit().putString("first_name", "نرگس").commit()
        val scenario = launch()
        click("پروفایل")
        waitFor("نرگس")
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement("مریم")
        // recreate destroys and rebuilds the activity as a rotation does; the edited name must
        // survive and the stored one must not come back.
        scenario.recreate()
        waitFor("مریم")
        assertFalse(exists("نرگس"))
    }

    /** Pixels of [rgb] in the activity's window, drawn as it is now. */
    private fun pixelsOf(scenario: ActivityScenario<MainActivity>, rgb: Int): Int {
        var count = 0
        scenario.onActivity {
            val view = it.window.decorView
            // The bitmap takes the decor view's current laid-out size, so the count covers the
            // whole window.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Only exact ARGB matches count, so anti-aliased edge pixels of another shade are left
            // out.
            count = (0 until bitmap.width).sumOf { x -> (0 until bitmap.height).count { y -> bitmap.getPixel(x, y) == rgb } }
        }
        return count
    }

    /**
     * Native graphics mode makes view.draw produce real pixels, which the colour counts below
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aSecondAvatarPickReplacesThePictureShown() {
        signIn("deaf_user")
        val scenario = launch()
        click("پروفایل")
        val avatar = waitFor("انتخاب تصویر").fetchSemanticsNode().boundsInRoot.center
        // Two solid colours, green then magenta, are each written as an 8×8 PNG and picked in
        // turn.
        listOf(0xFF00FF00.toInt(), 0xFFFF00FF.toInt()).forEachIndexed { index, rgb ->
            val file = File(context.cacheDir, "pick$index.png")
            ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).apply { (0 until 8).forEach { x -> (0 until 8).forEach { y -> setRGB(x, y, rgb) } } }, "png", file)
            rule.onAllNodes(isRoot())[0].performTouchInput { click(avatar) }
            rule.mainClock.advanceTimeByFrame()
            scenario.onActivity {
                // Robolectric records the picker intent the tap started; answering it with
                // RESULT_OK and the file's Uri stands in for the user's choice.
                val picker = shadowOf(it).nextStartedActivityForResult
                shadowOf(it).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            // More than 100 pixels of the picked colour means the new picture is drawn; the
            // threshold ignores stray matching pixels.
            rule.waitUntil(10_000) { rule.mainClock.advanceTimeByFrame(); pixelsOf(scenario, rgb) > 100 }
        }
        // No green pixel is left after the magenta pick, so the second picture replaced the first
        // instead of drawing beside it.
        assertEquals(0, pixelsOf(scenario, 0xFF00FF00.toInt()))
    }
}
