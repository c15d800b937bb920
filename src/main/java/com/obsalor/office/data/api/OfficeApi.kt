/*
 * Declares the suspend HTTP calls the app makes, in three groups: public catalog and auth calls,
 * customer-scoped calls and office-scoped calls. Retrofit builds the implementation, and each call
 * returns its payload wrapped in ApiEnvelope. Every call with an Authorization parameter needs the
 * caller to pass the full header value on each call. Write calls send an untyped JsonObject body,
 * so callers choose the field names.
 */
package com.obsalor.office.data.api

import com.obsalor.office.data.model.Captcha
import com.obsalor.office.data.model.Category
import com.obsalor.office.data.model.City
import com.obsalor.office.data.model.LoginResponse
import com.obsalor.office.data.model.MessagesEnvelope
import com.obsalor.office.data.model.NotificationsEnvelope
import com.obsalor.office.data.model.OfficePackage
import com.obsalor.office.data.model.Order
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.data.model.OwnedOffice
import com.obsalor.office.data.model.Paged
import com.obsalor.office.data.model.PaymentSession
import com.obsalor.office.data.model.Service
import com.obsalor.office.data.model.Transaction
import com.obsalor.office.data.model.Wallet
import com.obsalor.office.data.model.WithdrawalsPayload

import kotlinx.serialization.json.JsonObject

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit surface of the web API. Every path returns the [ApiEnvelope]. */
interface OfficeApi {

    // Catalog
    @GET("catalog/categories") suspend fun categories(): ApiEnvelope<List<Category>>
    @GET("catalog/cities") suspend fun cities(): ApiEnvelope<List<City>>
    /**
     * The id fills the {id} segment of the path, so service(7) requests catalog/services/7.
     */
    @GET("catalog/services/{id}") suspend fun service(@Path("id") id: Int): ApiEnvelope<Service>
    @GET("catalog/services") suspend fun services(
        @Query("category_id") categoryId: Int? = null,
        @Query("page") page: Int = 1,
        @Query("per_page") perPage: Int = 20,
    ): ApiEnvelope<Paged<Service>>

    // Auth
    @GET("auth/captcha") suspend fun captcha(): ApiEnvelope<Captcha>
    /**
     * Registration and login both return a LoginResponse. The JsonObject body is sent as is, so
     * the keys in it must match what the server expects.
     */
    @POST("auth/register/customer") suspend fun registerCustomer(@Body body: JsonObject): ApiEnvelope<LoginResponse>
    @POST("auth/login") suspend fun login(@Body body: JsonObject): ApiEnvelope<LoginResponse>
    /**
     * The result is a bare JsonObject, so callers get no typed fields back.
     */
    @POST("auth/forgot-password") suspend fun forgotPassword(@Body body: JsonObject): ApiEnvelope<JsonObject>
    /**
     * Logout sends only the Authorization header and no body.
     */
    @POST("auth/logout") suspend fun logout(@Header("Authorization") auth: String): ApiEnvelope<JsonObject>

    /**
     * This call registers the device under the customer identified by the header.
     */
    @POST("customer/devices") suspend fun registerDevice(
        @Header("Authorization") auth: String,
        @Body body: JsonObject,
    ): ApiEnvelope<JsonObject>

    @Multipart
    @POST("customer/office-application") suspend fun applyForOffice(
        @Header("Authorization") auth: String,
        @PartMap fields: Map<String, @JvmSuppressWildcards RequestBody>,
        @Part commercialRegister: MultipartBody.Part,
        @Part ownerId: MultipartBody.Part,
        @Part iban: MultipartBody.Part,
    ): ApiEnvelope<OwnedOffice>

    // Customer surface
    @GET("customer/orders") suspend fun customerOrders(
        @Header("Authorization") auth: String,
        @Query("page") page: Int = 1,
    ): ApiEnvelope<Paged<Order>>

    @GET("customer/orders/{id}") suspend fun customerOrder(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): ApiEnvelope<Order>

    /**
     * The new order comes back in full, so the caller can read its id for payOrder or the message
     * calls.
     */
    @POST("customer/orders") suspend fun createOrder(
        @Header("Authorization") auth: String,
        @Body body: JsonObject,
    ): ApiEnvelope<Order>

    /**
     * The result is a PaymentSession, the same type that subscribePackage returns.
     */
    @POST("customer/orders/{id}/pay") suspend fun payOrder(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Body body: JsonObject,
    ): ApiEnvelope<PaymentSession>

    @GET("customer/orders/{id}/messages") suspend fun orderMessages(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): ApiEnvelope<MessagesEnvelope>

    /**
     * The returned OrderMessage is the single created message, while orderMessages returns the
     * whole MessagesEnvelope.
     */
    @POST("customer/orders/{id}/messages") suspend fun sendOrderMessage(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
        @Body body: JsonObject,
    ): ApiEnvelope<OrderMessage>

    @GET("customer/wallet") suspend fun wallet(@Header("Authorization") auth: String): ApiEnvelope<Wallet>

    /**
     * Only per_page is sent, so this call always asks for the first page of transfers.
     */
    @GET("customer/wallet/transfers") suspend fun walletTransfers(
        @Header("Authorization") auth: String,
        @Query("per_page") perPage: Int = 20,
    ): ApiEnvelope<Paged<Transaction>>

    @GET("customer/notifications") suspend fun notifications(@Header("Authorization") auth: String): ApiEnvelope<NotificationsEnvelope>

    /**
     * The id is the notification's id from notifications(), placed in the path. The call sends no
     * body.
     */
    @POST("customer/notifications/{id}/read") suspend fun markNotificationRead(
        @Header("Authorization") auth: String,
        @Path("id") id: Int,
    ): ApiEnvelope<JsonObject>

    // Office surface
    @GET("office/list") suspend fun myOffices(@Header("Authorization") auth: String): ApiEnvelope<List<OwnedOffice>>

    /**
     * PUT replaces the profile of the office named in the path. The office-scoped calls take
     * officeId from myOffices().
     */
    @PUT("office/{officeId}/profile") suspend fun updateOfficeProfile(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Body body: JsonObject,
    ): ApiEnvelope<JsonObject>

    /**
     * No page parameters are sent, so the server's default paging decides how much comes back.
     */
    @GET("office/{officeId}/services") suspend fun officeServices(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
    ): ApiEnvelope<Paged<Service>>

    @POST("office/{officeId}/services") suspend fun createOfficeService(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Body body: JsonObject,
    ): ApiEnvelope<Service>

    /**
     * Both ids are path segments, so the service is addressed within its office.
     */
    @DELETE("office/{officeId}/services/{serviceId}") suspend fun deleteOfficeService(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Path("serviceId") serviceId: Int,
    ): ApiEnvelope<JsonObject>

    /**
     * per_page defaults to 50 here, where the other paged calls default to 20.
     */
    @GET("office/{officeId}/orders") suspend fun officeOrders(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Query("per_page") perPage: Int = 50,
    ): ApiEnvelope<Paged<Order>>

    /**
     * Office-side messages are keyed by both office and order, parallel to orderMessages on the
     * customer side.
     */
    @GET("office/{officeId}/orders/{orderId}/messages") suspend fun officeOrderMessages(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Path("orderId") orderId: Int,
    ): ApiEnvelope<MessagesEnvelope>

    @POST("office/{officeId}/orders/{orderId}/messages") suspend fun sendOfficeOrderMessage(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Path("orderId") orderId: Int,
        @Body body: JsonObject,
    ): ApiEnvelope<OrderMessage>

    @GET("office/{officeId}/withdrawals") suspend fun officeWithdrawals(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
    ): ApiEnvelope<WithdrawalsPayload>

    @GET("office/{officeId}/packages") suspend fun officePackages(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
    ): ApiEnvelope<List<OfficePackage>>

    /**
     * Subscribing returns a PaymentSession rather than a confirmed subscription, so payment
     * follows as a separate step.
     */
    @POST("office/{officeId}/packages/{packageId}/subscribe") suspend fun subscribePackage(
        @Header("Authorization") auth: String,
        @Path("officeId") officeId: Int,
        @Path("packageId") packageId: Int,
    ): ApiEnvelope<PaymentSession>
}
