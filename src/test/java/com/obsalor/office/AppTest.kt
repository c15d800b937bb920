package com.obsalor.office

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obsalor.office.data.auth.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity as a user would, with the API pointed at [FakeApi]. The screens' coroutines run
 * on the main thread as in the app (by default the test rule resumes them on OkHttp's threads, where
 * navigating fails).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule val compose = createEmptyComposeRule(Dispatchers.Main.immediate)

    /** The app that [launch] started. */
    lateinit var app: ActivityScenario<MainActivity>

    val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before fun resetApi() = FakeApi.reset()

    /** Closes the app and runs what it left on the main looper, so no UI work of a test outlives it. */
    @After fun closeApp() {
        if (::app.isInitialized) app.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun str(id: Int): String = context.getString(id)

    /** Stores [token] (or none) as a previous session would, then starts the app. */
    fun launch(token: String? = "tok"): ActivityScenario<MainActivity> {
        runBlocking { TokenStore(context).run { clear(); token?.let { save(it) } } }
        return ActivityScenario.launch(MainActivity::class.java).also { app = it }
    }

    /** The URL that the payment page's WebView was asked to load, or null while there is none. */
    fun webViewUrl(): String? {
        var url: String? = null
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        app.onActivity { url = find(it.window.decorView)?.let { w -> shadowOf(w).lastLoadedUrl } }
        return url
    }

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text, substring).onFirst()
    }
}
