package com.obsalor.office.data.api

import android.util.Log
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * Single Retrofit + OkHttp instance shared by the whole app.
 *
 * There is no auth interceptor; pass the token via [bearer] on the relevant calls.
 */
object ApiClient {

    /**
     * The trailing slash is required by Retrofit so relative endpoint paths resolve under api/.
     * The JVM property office.api.base overrides it (the start and the tests point it at 127.0.0.1).
     */
    private val BASE_URL = System.getProperty("office.api.base", "https://backend.example/api/")
    private const val TAG = "ApiClient"

    val json: Json = Json {
        ignoreUnknownKeys = true   // body may carry fields we don't model
        coerceInputValues = true   // map null to the property default
        // Missing nullable fields decode as null, and null properties are left out when encoding.
        explicitNulls = false
    }

    private val logging = HttpLoggingInterceptor { msg -> Log.d(TAG, msg) }.apply {
        // BASIC keeps headers (bearer tokens) and bodies out of logcat.
        level = HttpLoggingInterceptor.Level.BASIC
    }

    /**
     * Application interceptors run in the order added, so logging sees the request after Accept
     * headers are set.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .header("Accept-Language", "ar")
                    .build(),
            )
        }
        .addInterceptor(logging)
        // A failed status reaches the caller as an ApiError carrying the server's error body.
        .addInterceptor { chain ->
            val response = chain.proceed(chain.request())
            when {
                response.isSuccessful -> response
                response.code == 401 -> { response.close(); throw ApiError.Unauthorized }
                else -> throw ApiError.Http(response.code, runCatching {
                    json.decodeFromString(ApiErrorBody.serializer(), response.body!!.string())
                }.getOrNull())
            }
        }
        .build()

    private val retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()

    /**
     * Created once; every caller shares this client and its connection pool.
     */
    val api: OfficeApi = retrofit.create(OfficeApi::class.java)

    /** Format a token for the `Authorization` header. */
    fun bearer(token: String) = "Bearer $token"
}
