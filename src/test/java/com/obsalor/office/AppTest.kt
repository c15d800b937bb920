package com.obsalor.office

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.obsalor.office.data.auth.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity as a user would, with the API pointed at [FakeApi]. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val compose = createEmptyComposeRule()

    val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before fun resetApi() = FakeApi.reset()

    fun str(id: Int): String = context.getString(id)

    /** Stores [token] (or none) as a previous session would, then starts the app. */
    fun launch(token: String? = "tok"): ActivityScenario<MainActivity> {
        runBlocking { TokenStore(context).run { clear(); token?.let { save(it) } } }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    fun waitFor(text: String, substring: Boolean = false): SemanticsNodeInteraction {
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()
        }
        return compose.onAllNodesWithText(text, substring).onFirst()
    }
}
