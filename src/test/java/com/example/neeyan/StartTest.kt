package com.example.neeyan

import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's start; `mvn test -Dtest=StartTest` also prints what the first screen shows. */
class StartTest : AppTest() {
    @Test
    fun startsOnRoleChoiceWithNothingStored() {
        launch()
        waitFor("کاربر نیان")
        val texts = screenTexts()
        println("First screen: " + texts.joinToString(" | "))
        assertTrue(texts.containsAll(listOf("کاربر نیان", "مترجم زبان اشاره")))
        assertTrue(rule.onAllNodesWithText("شماره تلفن همراه").fetchSemanticsNodes().isEmpty())
    }
}
