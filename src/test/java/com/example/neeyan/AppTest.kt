package com.example.neeyan

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.neeyan.auth.AuthInfo
import com.example.neeyan.auth.AuthRepositoryImpl
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import neeyan.stub.StubServer
import org.junit.After
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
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
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    // Coroutines resume through the test scheduler on the test's thread, as on a device they
    // resume on the main thread, not on the network thread that completes them. The test moves the
    // clock itself.
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    // Applies writes to the global snapshot on the main looper, as Compose's global snapshot
    // manager does on a device; under Robolectric it stays bound to the first test's looper.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                val main = Handler(Looper.getMainLooper())
                val observer = Snapshot.registerGlobalWriteObserver { main.post { Snapshot.sendApplyNotifications() } }
                Snapshot.sendApplyNotifications()
                try {
                    base.evaluate()
                } finally {
                    observer.dispose()
                }
            }
        }
    }.around(rule)

    val stub = TestServer.stub
    val context: Context get() = ApplicationProvider.getApplicationContext()

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /** Ends the activities this test launched. */
    @After
    fun closeActivities() {
        scenarios.forEach { it.close() }
    }

    private fun shows(text: String) = hasText(text) or hasContentDescription(text)

    /** Waits until [text] shows as a text or a label (network answers arrive on other threads). */
    fun waitFor(text: String): SemanticsNodeInteraction {
        try {
            rule.waitUntil(10_000) {
                rule.mainClock.advanceTimeByFrame()
                rule.onAllNodes(shows(text)).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("'$text' not shown; the screen shows: " + screenTexts().joinToString(" | "), e)
        }
        return rule.onAllNodes(shows(text))[0]
    }

    /** Every text on screen, in the semantics tree's order. */
    fun screenTexts(): List<String> = rule.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        generateSequence(listOf(root)) { nodes -> nodes.flatMap { it.children }.ifEmpty { null } }
            .flatten()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
            .map { it.text }
            .toList()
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

    /** Clicks the last node showing [text]: in an open dialog or menu, its own. */
    fun clickLast(text: String) {
        waitFor(text)
        rule.onAllNodes(shows(text)).onLast().performClick()
    }

    /** The views of [type] in the activity, such as the map stand-in inside Compose. */
    fun <T : View> viewsOf(scenario: ActivityScenario<MainActivity>, type: Class<T>): List<T> {
        val found = mutableListOf<T>()
        fun walk(view: View) {
            if (type.isInstance(view)) found += type.cast(view)!!
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        scenario.onActivity { walk(it.window.decorView) }
        return found
    }

    fun exists(text: String) = rule.onAllNodes(shows(text)).fetchSemanticsNodes().isNotEmpty()

    /** Calls the stub server as another client would (an operator, another user). */
    fun post(path: String, json: String): JsonObject {
        val connection = URL(stub.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(json.toByteArray()) }
        return connection.inputStream.use { Gson().fromJson(it.reader(), JsonObject::class.java) }
    }

    /** Opens the services tab and one of its tiles. */
    fun openService(tile: String) {
        click("خدمات")
        click(tile)
    }
}
