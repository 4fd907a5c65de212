package com.example.neeyan

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertTrue
import org.junit.Test

/** The app's start; `mvn test -Dtest=StartTest` also prints what the first screen shows. */
class StartTest : AppTest() {
    @Test
    fun startsOnRoleChoiceWithNothingStored() {
        launch()
        waitFor("کاربر نیان")
        val texts = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
            generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }
                .flatten()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
                .map { it.text }
                .toList()
        }
        println("First screen: " + texts.joinToString(" | "))
        assertTrue(texts.containsAll(listOf("کاربر نیان", "مترجم زبان اشاره")))
        assertTrue(rule.onAllNodesWithText("شماره تلفن همراه").fetchSemanticsNodes().isEmpty())
    }
}
