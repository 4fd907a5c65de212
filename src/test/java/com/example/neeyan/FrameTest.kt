package com.example.neeyan

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FrameTest : AppTest() {
    @Test
    fun titlesFollowTheTabAndRouteAndBackReturnsInsideServices() {
        signIn("deaf_user")
        launch()
        waitFor("کاربر نیان")
        click("خدمات")
        waitFor("خدمات نیان برای کاربران ناشنوا")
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
        rule.onAllNodes(hasText("پروفایل"))[1].performClick()
        waitFor("انتخاب تصویر")
    }

    @Test
    fun servicesHomeOffersEachRoleItsOwnServices() {
        signIn("deaf_user")
        val deaf = launch()
        click("خدمات")
        listOf("تبدیل گفتار ↔ متن", "کمک فوری (SOS)", "مترجم زبان اشاره").forEach { waitFor(it) }
        deaf.close()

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
        waitFor("نم")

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
        waitFor("ذخیره").assertIsNotEnabled()
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("09120000000")
        waitFor("ذخیره").assertIsEnabled()
    }
}
