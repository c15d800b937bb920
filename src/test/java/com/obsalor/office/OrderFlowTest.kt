/*
 * Exercises the customer order screens through the UI on a taller screen. Each test registers
 * FakeApi replies, launches the app, and then checks both what appears and what request was sent.
 * body parses a route's last request as JSON, so payloads can be compared as structures. openOrder
 * enters through the Orders tab list and more through a row of the More tab. The assertions show
 * that launch() here starts signed in and that calls carry the header Bearer tok.
 */
package com.obsalor.office

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.api.ApiError
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The customer's order jobs: ordering a service, the orders list, paying, chat, wallet, notifications. */
@Config(qualifiers = "h900dp") // a phone-sized screen, so whole order details fit
class OrderFlowTest : AppTest() {
    /**
     * Parsing makes key order and spacing irrelevant; the double bang throws if the route was
     * never called.
     */
    private fun body(route: String) = ApiClient.json.parseToJsonElement(FakeApi.last(route)!!.body)

    /**
     * Unlike CatalogTest's until, this one only polls and does not move the looper's clock.
     */
    private fun until(cond: () -> Boolean) = compose.waitUntil(5_000, cond)

    /**
     * A presence check that does not fail on zero matches, so it can be used inside until and
     * assertTrue.
     */
    private fun exists(m: SemanticsMatcher) =
        compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()

    /** Starts the app on the Orders tab and opens the order [json] (id 9) from the list. */
    private fun openOrder(json: String): ActivityScenario<MainActivity> {
        // The list and detail routes return the same JSON, so the row and the opened page agree.
        FakeApi.ok("GET customer/orders", """{"items":[$json]}""")
        FakeApi.ok("GET customer/orders/9", json)
        val app = launch()
        waitFor(str(R.string.tab_orders)).performClick()
        waitFor("ORD-9").performClick()
        // The chat button is the sign that the detail screen has loaded.
        waitFor(str(R.string.chat_with_office))
        return app
    }

    private fun more(row: Int) {
        launch()
        waitFor(str(R.string.tab_more)).performClick()
        waitFor(str(row)).performClick()
    }

    @Test fun orderingServiceOpensNewOrderInOrdersTab() {
        FakeApi.ok("GET catalog/services", """{"items":[{"id":7,"name":"توثيق عقد","price":300}]}""")
        FakeApi.ok("GET catalog/services/7", """{"id":7,"name":"توثيق عقد","price":300,"office":{"office_name":"مكتب النور"}}""")
        FakeApi.ok("POST customer/orders", """{"id":55,"order_number":"ORD-55","status":"new"}""")
        FakeApi.ok("GET customer/orders/55", """{"id":55,"order_number":"ORD-55","status":"new","notes":"عاجل جدا"}""")
        launch()
        waitFor(str(R.string.tab_services)).performClick()
        waitFor("توثيق عقد").performClick()
        waitFor("مكتب النور")
        // Notes typed with surrounding spaces; the order body below expects them trimmed.
        waitFor(str(R.string.order_notes_optional)).performTextInput("  عاجل جدا ")
        waitFor(str(R.string.request_this_service)).performClick()
        waitFor("عاجل جدا")
        // The whole body is compared, so it must hold exactly service_id and the trimmed notes,
        // with no other keys.
        assertEquals(ApiClient.json.parseToJsonElement("""{"service_id":7,"notes":"عاجل جدا"}"""), body("POST customer/orders"))
        // After ordering, the Orders tab is selected and lists the new order.
        assertTrue(exists(hasText(str(R.string.tab_orders)) and isSelected()))
        waitFor("ORD-55")
    }

    @Test fun ordersListShowsArabicBadgesAndOpensDetail() {
        // Statuses in different cases and spellings map to Arabic badges, and an unknown status
        // shows as its raw text. Order A-1 shows total 1250 rather than amount 5, grouped with a
        // comma.
        FakeApi.ok("GET customer/orders", """{"items":[
            {"id":1,"order_number":"A-1","status":"PAID","total":1250,"amount":5},
            {"id":2,"order_number":"A-2","status":"in_progress"},
            {"id":3,"order_number":"A-3","status":"awaiting_payment"},
            {"id":4,"order_number":"A-4","status":"canceled"},
            {"id":5,"order_number":"A-5","status":"weird"}]}""")
        FakeApi.ok("GET customer/orders/2", """{"id":2,"order_number":"A-2","service_name":"ترجمة","status":"in_progress"}""")
        launch()
        waitFor(str(R.string.tab_orders)).performClick()
        listOf("مدفوع", "قيد التنفيذ", "بانتظار السداد", "ملغى", "weird", "1,250 ر.س").forEach { waitFor(it) }
        waitFor("A-2").performClick()
        waitFor("ترجمة")
        assertEquals("customer/orders/2", FakeApi.last("GET customer/orders/2")?.path)
    }

    @Test fun payWithUrlOpensPaymentPage() {
        val url = "https://pay.example/c?id=9&sig=a%2Bb/c d" // survives the route only when encoded for both decodings
        FakeApi.ok("POST customer/orders/9/pay", """{"payment_url":"$url"}""")
        val app = openOrder("""{"id":9,"order_number":"ORD-9","status":"pending_payment","total":100}""")
        waitFor(str(R.string.pay_now)).performClick()
        waitFor(str(R.string.payment_title))
        assertEquals("Bearer tok", FakeApi.last("POST customer/orders/9/pay")?.auth)
        // The payment screen's page must have loaded exactly the URL from the reply.
        assertEquals(url, webViewUrl())
    }

    @Test fun payWithoutUrlReloadsOrderAndFailureShowsMessage() {
        // A 401 makes the screen show ApiError.Unauthorized's message instead of opening the
        // payment page.
        FakeApi.fail("POST customer/orders/9/pay", 401, "x")
        openOrder("""{"id":9,"order_number":"ORD-9","status":"NEW"}""")
        waitFor(str(R.string.pay_now)).performClick()
        waitFor(ApiError.Unauthorized.message!!)
        // With no payment_url but fully_paid_from_wallet, the app reloads the order instead of
        // opening payment. The reloaded order is paid, so the pay button must go away.
        FakeApi.ok("POST customer/orders/9/pay", """{"fully_paid_from_wallet":true}""")
        FakeApi.ok("GET customer/orders/9", """{"id":9,"order_number":"ORD-9","status":"paid","paid_at":"2025-01-02"}""")
        waitFor(str(R.string.pay_now)).performClick()
        waitFor("2025-01-02")
        until { !exists(hasText(str(R.string.pay_now))) }
        assertTrue(!exists(hasText(str(R.string.payment_title))))
    }

    @Test fun chatSendsBodyAndShowsSentMessage() {
        FakeApi.ok("GET customer/orders/9/messages", """{"items":[{"id":1,"sender_type":"office","body":"أهلاً"}]}""")
        // The office name contains % and +, which must appear unchanged on the chat screen.
        openOrder("""{"id":9,"order_number":"ORD-9","status":"paid","office":{"office_name":"مكتب 100% + شركاه"}}""")
        waitFor(str(R.string.chat_with_office)).performClick()
        waitFor("أهلاً")
        waitFor("مكتب 100% + شركاه")
        FakeApi.ok("POST customer/orders/9/messages", """{"id":2,"sender_type":"customer","body":"متى الموعد؟"}""")
        // The message list is replaced before sending, so any fetch after the send returns both
        // messages.
        FakeApi.ok("GET customer/orders/9/messages", """{"items":[{"id":1,"sender_type":"office","body":"أهلاً"},{"id":2,"sender_type":"customer","body":"متى الموعد؟"}]}""")
        waitFor(str(R.string.type_a_message)).performTextInput(" متى الموعد؟ ")
        // Picks the one button not described as رجوع, which is the send button; onNode would fail
        // if more than one matched.
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and !hasContentDescription("رجوع")).performClick()
        // Requires the text on a non-editable node, a shown message rather than the input field
        // still holding it.
        until { exists(hasText("متى الموعد؟") and !hasSetTextAction()) }
        assertEquals(JsonObject(mapOf("body" to JsonPrimitive("متى الموعد؟"))), body("POST customer/orders/9/messages"))
    }

    @Test fun walletShowsBalanceAndTransactions() {
        // The balance shows with grouping and two decimals. A positive amount gets a plus sign and
        // a negative one a minus sign, and a transfer with no note shows its type instead.
        FakeApi.ok("GET customer/wallet", """{"balance":1250.5}""")
        FakeApi.ok("GET customer/wallet/transfers", """{"items":[{"id":1,"amount":200,"note":"شحن"},{"id":2,"amount":-50.5,"type":"payment"}]}""")
        more(R.string.wallet_title)
        listOf("1,250.50 ر.س", "شحن", "+ 200.00 ر.س", "payment", "− 50.50 ر.س").forEach { waitFor(it) }
    }

    @Test fun tappingUnreadNotificationMarksItRead() {
        // Notification 3 has no is_read and so is unread; notification 4 is read.
        FakeApi.ok("GET customer/notifications", """{"items":[{"id":3,"title":"تم الدفع","created_at":"2025-01-01"},{"id":4,"title":"قديم","is_read":true,"created_at":"2024-01-01"}]}""")
        FakeApi.ok("POST customer/notifications/3/read", "{}")
        more(R.string.notifications_title)
        waitFor("قديم")
        // A read notification shows disabled, so it cannot be tapped again.
        assertTrue(exists(hasText("قديم") and isNotEnabled()))
        waitFor("تم الدفع").assertIsEnabled().performClick()
        // Tapping the unread one posts to its read route, after which it shows disabled too.
        until { exists(hasText("تم الدفع") and isNotEnabled()) }
        assertEquals("Bearer tok", FakeApi.last("POST customer/notifications/3/read")?.auth)
    }
}
