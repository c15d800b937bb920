package com.obsalor.office.data.api

/**
 * An IOException, so that ApiClient's interceptor can raise it through OkHttp to the caller.
 */
sealed class ApiError(message: String) : java.io.IOException(message) {
    object Unauthorized : ApiError("انتهت الجلسة، يرجى تسجيل الدخول مجدداً")
    /**
     * Falls back to "HTTP 404"-style text when the error body is absent or unreadable.
     */
    class Http(val status: Int, val body: ApiErrorBody?) :
        ApiError(body?.message ?: "HTTP $status")
    class Transport(cause: Throwable) : ApiError(cause.message ?: "Network error")
    class Decoding(cause: Throwable) : ApiError("تعذّر قراءة استجابة الخادم")
}
