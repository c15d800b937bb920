/*
 * Drives the sign-in, registration, password-reset and logout screens against FakeApi, and checks
 * AuthRepository's token handling directly. Each UI test first registers the replies it needs,
 * then launches the app. With null it starts on the login form; with a token string it starts on
 * the signed-in tabs, which later send that token as a Bearer header. Fields are found by their
 * label text and buttons by string resource. Afterwards, sent and FakeApi.last read back the
 * recorded request to prove what the app sent. A route can be registered again mid-test, so a
 * later tap meets a different reply.
 */
package com.obsalor.office

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.obsalor.office.data.auth.AuthRepository
import com.obsalor.office.data.auth.TokenStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AuthFlowTest : AppTest() {
    /**
     * A base64 image placed only in the first CAPTCHA reply, so only that reply puts a node
     * described as CAPTCHA on screen.
     */
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    /**
     * A JSON fragment rather than a whole object: callers wrap it in braces and may add a token
     * key, so login and register both return the same user with id 1.
     */
    private val user = """"user":{"id":1,"name":"سارة","email":"s@x.sa"}"""

    /**
     * Finds the one editable node whose text matches the label string; onNode fails when no node
     * or several nodes match.
     */
    private fun type(label: Int, text: String) = compose.onNode(hasSetTextAction() and hasText(str(label))).performTextInput(text)
    /**
     * Scrolls the label into view before clicking, so buttons below a long form such as
     * registration can still be tapped.
     */
    private fun tap(label: Int) = waitFor(str(label)).performScrollTo().performClick()
    /**
     * Checks the latest body for each fragment as raw text, so key order and extra keys do not
     * matter, and the body becomes the failure message; the double bang throws when the route was
     * never called.
     */
    private fun sent(route: String, vararg parts: String) =
        FakeApi.last(route)!!.body.let { b -> parts.forEach { assertTrue(b, b.contains(it)) } }

    /**
     * fetchSemanticsNodes returns an empty list instead of failing, so this works inside waitUntil
     * in both directions.
     */
    private fun captchaShown() = compose.onAllNodesWithContentDescription("CAPTCHA").fetchSemanticsNodes().isNotEmpty()

    /**
     * The home tab loads these two catalog routes, and an unregistered route would get FakeApi's
     * 404.
     */
    private fun tabsReady() {
        FakeApi.ok("GET catalog/services", """{"items":[]}""")
        FakeApi.ok("GET catalog/categories", "[]")
    }

    @Test fun signInShowsErrorThenReachesTabs() {
        tabsReady()
        // The first attempt fails with 422 and this message; the screen must show it and stay on
        // the login form.
        FakeApi.fail("POST auth/login", 422, "كلمة المرور غير صحيحة")
        launch(null)
        waitFor(str(R.string.login_title))
        // The spaces around the email are deliberate: the body check at the end expects the email
        // without them, so the app trims it.
        type(R.string.email, " s@x.sa ")
        type(R.string.password, "pw1")
        tap(R.string.login)
        waitFor("كلمة المرور غير صحيحة")
        waitFor(str(R.string.login_title))
        // Replacing the reply affects only the next tap; the fields typed earlier are sent again
        // unchanged.
        FakeApi.ok("POST auth/login", """{$user,"token":"t1"}""")
        tap(R.string.login)
        waitFor(str(R.string.tab_home))
        sent("POST auth/login", """"email":"s@x.sa"""", """"password":"pw1"""")
    }

    @Test fun registerSendsCaptchaAndFetchesANewOneAfterAWrongAnswer() {
        tabsReady()
        // The first CAPTCHA, c1 with an image, is served only until the form shows it; any fetch
        // after that gets c2.
        FakeApi.ok("GET auth/captcha", """{"id":"c1","image":"$png"}""")
        FakeApi.fail("POST auth/register/customer", 422, "رمز التحقق غير صحيح")
        launch(null)
        tap(R.string.create_account)
        compose.waitUntil(5_000) { captchaShown() }
        FakeApi.ok("GET auth/captcha", """{"id":"c2"}""")
        type(R.string.full_name, "سارة")
        type(R.string.email, "s@x.sa")
        type(R.string.phone, "0500")
        type(R.string.password, "pw123456")
        type(R.string.password_confirm, "pw123456")
        type(R.string.captcha_answer, "7")
        tap(R.string.register)
        waitFor("رمز التحقق غير صحيح")
        // The second CAPTCHA comes without an image, so its arrival shows as the image going away.
        compose.waitUntil(5_000) { !captchaShown() }
        // This reply carries bearer_token instead of token, and the app must still reach the tabs.
        FakeApi.ok("POST auth/register/customer", """{$user,"bearer_token":"b2"}""")
        tap(R.string.register)
        waitFor(str(R.string.tab_home))
        // The retry must carry the new id c2 together with the answer typed before the failure, so
        // a wrong answer refreshes the challenge but keeps the typed answer.
        sent("POST auth/register/customer", """"captcha_id":"c2"""", """"captcha_answer":"7"""", """"name":"سارة"""",
            """"phone":"0500"""", """"password_confirmation":"pw123456"""")
    }

    @Test fun forgotPasswordSendsEmailAndShowsSentLine() {
        // No tabsReady here, since this flow never leaves the signed-out screens.
        FakeApi.ok("POST auth/forgot-password", "{}")
        launch(null)
        tap(R.string.forgot_password)
        waitFor(str(R.string.forgot_password_title))
        type(R.string.email, "s@x.sa")
        tap(R.string.send_reset_link)
        waitFor("تم إرسال رابط إعادة تعيين كلمة المرور إلى بريدك")
        sent("POST auth/forgot-password", """"email":"s@x.sa"""")
    }

    @Test fun logoutSendsBearerAndReturnsToLogin() {
        tabsReady()
        FakeApi.ok("POST auth/logout", "{}")
        launch("tok9")
        waitFor(str(R.string.tab_more)).performClick()
        waitFor(str(R.string.logout)).performClick()
        waitFor(str(R.string.login_title))
        // The token given to launch must come back as the Bearer header of the logout call.
        assertEquals("Bearer tok9", FakeApi.last("POST auth/logout")?.auth)
    }

    /** effectiveToken prefers bearer_token; a response without any token is refused; the saved token is restored. */
    @Test fun repositorySavesPreferredTokenRefusesNoneAndRestores() = runBlocking {
        val store = TokenStore(context)
        // Clears any token left by an earlier test, so the first assertions start from none.
        store.clear()
        val repo = AuthRepository(context)
        // A reply with a user but no token: login fails and nothing is stored.
        FakeApi.ok("POST auth/login", "{$user}")
        assertTrue(repo.login("s@x.sa", "p").isFailure)
        assertNull(store.tokenFlow.first())
        assertNull(repo.token)
        assertFalse(repo.isAuthenticated)
        FakeApi.ok("POST auth/login", """{$user,"token":"t1"}""")
        assertTrue(repo.login("s@x.sa", "p").isSuccess)
        assertEquals("t1", store.tokenFlow.first())
        // With both keys present, bearer_token is the one saved.
        FakeApi.ok("POST auth/login", """{$user,"bearer_token":"b1","token":"t1"}""")
        assertEquals(1, repo.login("s@x.sa", "p").getOrThrow().id)
        assertEquals("b1", store.tokenFlow.first())
        assertTrue(repo.isAuthenticated)
        // A fresh repository picks up the stored token asynchronously; the loop checks up to 100
        // times, sleeping 20 ms and running the main looper's queued work between checks, so it
        // waits at most about 2 s.
        val restored = AuthRepository(context)
        repeat(100) { if (!restored.isAuthenticated) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } }
        assertEquals("b1", restored.token)
        assertTrue(restored.isAuthenticated)
    }
}
