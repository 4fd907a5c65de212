package com.example.neeyan

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.neeyan.auth.AuthInfo
import com.example.neeyan.auth.AuthRepositoryImpl
import neeyan.stub.StubServer
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One stub server for the whole run, set as the app's servers before NeeyanApi is first used. */
object TestServer {
    val stub: StubServer by lazy {
        StubServer().start().also {
            System.setProperty("neeyan.base_url", it.baseUrl)
            System.setProperty("neshan.base_url", it.baseUrl)
        }
    }
}

/** Runs MainActivity under Robolectric against the stub server. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    val stub = TestServer.stub
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Waits until [text] shows (network answers arrive on other threads). */
    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        rule.waitUntil(10_000) {
            rule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
        return rule.onAllNodes(hasText(text, substring))[0]
    }

    fun click(text: String) = waitFor(text).performClick()

    /** A session as the app stores it after sign-up or login, for an account the stub holds. */
    fun signIn(role: String): AuthInfo {
        val account = synchronized(stub) {
            if (role == "translator") {
                stub.accounts.first { it.role == "translator" }
            } else {
                StubServer.Account(stub.accounts.maxOf { it.id } + 1000, "0912${System.nanoTime() % 10_000_000}", "pw", role)
                    .also { stub.accounts += it }
            }
        }
        return AuthInfo(account.id, account.phone, account.password, role).also {
            AuthRepositoryImpl(context).saveAuthInfo(it)
        }
    }

    fun exists(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    fun textShown(text: String) = rule.onNodeWithText(text, useUnmergedTree = true)
}
