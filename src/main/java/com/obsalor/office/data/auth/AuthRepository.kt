/*
 * Holds the app's sign-in state as Compose-observable properties inside a ViewModel, backed by
 * TokenStore for persistence and ApiClient for server calls. Login and register build a JSON body,
 * call the API, then save the returned bearer token and update the state. Logout clears both
 * storage and state. At startup only the saved token is restored, so currentUser stays null until
 * a login or register succeeds.
 */
package com.obsalor.office.data.auth

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.model.Captcha
import com.obsalor.office.data.model.User
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class AuthRepository(app: Application) : AndroidViewModel(app) {

    private val store = TokenStore(app)

    /**
     * These three properties can be read by Compose but are set only inside this class.
     */
    var token by mutableStateOf<String?>(null)
        private set
    var currentUser by mutableStateOf<User?>(null)
        private set
    var isAuthenticated by mutableStateOf(false)
        private set

    init {
        // Restore a previously saved token on startup.
        viewModelScope.launch {
            // first() reads just the value stored right now and does not follow later changes;
            // isAuthenticated stays false until this coroutine finishes.
            token = store.tokenFlow.first()
            isAuthenticated = token != null
        }
    }

    suspend fun login(
        email: String,
        password: String,
        captchaId: String? = null,
        captchaAnswer: String? = null,
    ): Result<User> = runCatching {
        val body = buildJsonObject {
            put("email", JsonPrimitive(email))
            put("password", JsonPrimitive(password))
            // Each captcha field is added only when it is non-null, so an attempt without a
            // captcha sends just email and password.
            if (captchaId != null)     put("captcha_id", JsonPrimitive(captchaId))
            if (captchaAnswer != null) put("captcha_answer", JsonPrimitive(captchaAnswer))
        }
        val res = ApiClient.api.login(body).data
        // A missing token or user throws inside runCatching, so the caller gets a failure Result
        // and nothing is saved or changed.
        val bearer = res.effectiveToken ?: error("Missing bearer token in response")
        val user = checkNotNull(res.user) { "Missing user in response" }
        // The token is saved before the in-memory state changes, so if saving throws, the failure
        // Result leaves the state untouched.
        store.save(bearer)
        token = bearer
        currentUser = user
        isAuthenticated = true
        user
    }

    suspend fun logout() {
        // The server call is best effort; local state is cleared regardless of its outcome.
        token?.let {
            // runCatching swallows a failed server call so the local clearing below still runs.
            runCatching { ApiClient.api.logout(ApiClient.bearer(it)) }
        }
        store.clear()
        token = null
        currentUser = null
        isAuthenticated = false
    }

    suspend fun register(
        name: String,
        email: String,
        phone: String,
        password: String,
        passwordConfirmation: String,
        captchaId: String,
        captchaAnswer: String,
        referralCode: String? = null,
    ): Result<User> = runCatching {
        val body = buildJsonObject {
            put("name", JsonPrimitive(name))
            put("email", JsonPrimitive(email))
            put("phone", JsonPrimitive(phone))
            put("password", JsonPrimitive(password))
            put("password_confirmation", JsonPrimitive(passwordConfirmation))
            put("captcha_id", JsonPrimitive(captchaId))
            put("captcha_answer", JsonPrimitive(captchaAnswer))
            // A null or blank referral code, such as "  ", is left out of the body.
            if (!referralCode.isNullOrBlank()) {
                put("referral_code", JsonPrimitive(referralCode))
            }
        }
        val res = ApiClient.api.registerCustomer(body).data
        // Same response checks and state updates as login.
        val bearer = res.effectiveToken ?: error("Missing bearer token in response")
        val user = checkNotNull(res.user) { "Missing user in response" }
        store.save(bearer)
        token = bearer
        currentUser = user
        isAuthenticated = true
        user
    }

    suspend fun forgotPassword(email: String): Result<Unit> = runCatching {
        val body = buildJsonObject { put("email", JsonPrimitive(email)) }
        // The response is discarded; the Result succeeds whenever the call does not throw.
        ApiClient.api.forgotPassword(body)
    }

    suspend fun loadCaptcha(): Result<Captcha> = runCatching {
        // Only the data payload is returned; any exception becomes a failure Result.
        ApiClient.api.captcha().data
    }
}
