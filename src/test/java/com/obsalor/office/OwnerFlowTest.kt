/*
 * Robolectric Compose tests that drive the office owner's screens against canned FakeApi
 * responses. Each test first registers responses with FakeApi.ok under a "METHOD path" key, then
 * launches the app and navigates by visible text. It then asserts on what is rendered and on the
 * requests that FakeApi recorded. A stub must be in place before the action that triggers its
 * request, and a later stub for the same route is what the next load receives. waitFor, str,
 * launch, compose, app, context and webViewUrl come from AppTest.
 */
package com.obsalor.office

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The office owner's flows, reached from the Profile tab → my offices. */
@Config(qualifiers = "w360dp-h1600dp")
class OwnerFlowTest : AppTest() {
    /**
     * Office with id 5, approved and activated. openOffice lists only this office, which is why
     * the other tests stub routes under office/5.
     */
    private val office = """{"id":5,"office_name":"مكتب النور","status":"approved","status_label":"معتمد","is_activated":true}"""
    /**
     * Excludes tab-role nodes. A section label can match both a tab and the section entry, and
     * onNode fails when more than one node matches.
     */
    private val notTab = !SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    /**
     * The office list is stubbed before launch, so the first load of My offices already receives
     * it.
     */
    private fun openMyOffices(offices: String) {
        FakeApi.ok("GET office/list", offices)
        launch()
        waitFor(str(R.string.tab_more)).performClick()
        waitFor(str(R.string.my_offices)).performClick()
    }

    /** My offices → the office's manage button → the section [label] (none: stay on the office page). */
    private fun openOffice(label: Int? = null) {
        openMyOffices("[$office]")
        waitFor(str(R.string.manage)).performClick()
        // Waits until an editable field holds the office name, so later steps act on the filled-in
        // form rather than an empty one.
        until { compose.onAllNodes(hasText("مكتب النور") and editable).fetchSemanticsNodes().isNotEmpty() } // loaded
        // waitFor makes sure the label exists before the narrower click on the non-tab node.
        label?.let { waitFor(str(it)); compose.onNode(hasText(str(it)) and notTab).performClick() }
    }

    /**
     * Requiring editable text separates a text field from a plain text node that shows the same
     * words.
     */
    private val editable = SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)
    private fun field(label: String) = compose.onNode(hasText(label) and editable)


    /**
     * Uses the same "METHOD path" key as FakeApi.ok, so a count can be compared before and after
     * an action.
     */
    private fun count(route: String) = FakeApi.calls.count { "${it.method} ${it.path}" == route }

    /**
     * Waits for the UI to go idle before each check, so the condition sees the recomposed state.
     * compose.waitUntil fails once 5000 ms pass without the condition becoming true.
     */
    private fun until(what: () -> Boolean) = compose.waitUntil(5_000) { compose.waitForIdle(); what() }

    /**
     * Smaller top means higher on screen; tests compare these values to check list order.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top


    @Test fun myOfficesShowsCards() {
        // Three offices cover three cases: approved with a package, expiry and commission;
        // rejected with a reason and a package without expiry; pending with a reason that must
        // stay hidden.
        openMyOffices("""[{"id":1,"office_name":"مكتب الأمل","status":"approved","status_label":"معتمد","package_name":"ذهبية",
            "package_expires_at":"2026-01-31","effective_commission_percent":7.5},
            {"id":2,"office_name":"مكتب الشرق","status":"rejected","status_label":"مرفوض","rejection_reason":"السجل منتهي","package_name":"مجانية"},
            {"id":3,"office_name":"مكتب الغرب","status":"pending","status_label":"قيد المراجعة","rejection_reason":"سبب قديم"}]""")
        waitFor("مكتب الأمل")
        // Expected formats: "package · until date", a package without expiry shown as lifetime,
        // and the commission 7.5 rendered as "7.5%".
        listOf("معتمد", "ذهبية · ${str(R.string.until)} 2026-01-31", "${str(R.string.commission)}: 7.5%",
            "مكتب الشرق", "مرفوض", "السجل منتهي", "مجانية · ${str(R.string.lifetime)}", "مكتب الغرب", "قيد المراجعة")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // The reason is shown for a rejected office only.
        compose.onNodeWithText("سبب قديم").assertDoesNotExist()
        // A non-empty list must hide the empty-state message.
        compose.onNodeWithText(str(R.string.no_offices_yet)).assertDoesNotExist()
    }

    @Test fun registerOfficePostsMultipart() {
        FakeApi.ok("GET catalog/cities", """[{"id":3,"name":"الرياض"}]""")
        FakeApi.ok("POST customer/office-application", """{"id":9}""")
        openMyOffices("[]")
        waitFor(str(R.string.no_offices_yet))
        compose.onNodeWithText(str(R.string.register_new_office)).performClick()
        waitFor(str(R.string.attach_documents))
        // Each field gets "v" plus its resource id, so every value is distinct; the office name is
        // then replaced with a known value for the body check.
        listOf(R.string.office_name, R.string.owner_name, R.string.owner_id_number, R.string.cr_number,
            R.string.unified_number, R.string.iban_field).forEach { field(str(it)).performTextInput("v$it") }
        field(str(R.string.office_name)).performTextClearance()
        field(str(R.string.office_name)).performTextInput("مكتب الصفا")
        // The city field is found by its literal label "City", not by a string resource.
        field("City").performClick()
        waitFor("الرياض").performClick()
        listOf(R.string.commercial_register to "cr.pdf", R.string.owner_id_file to "id.jpg", R.string.iban_file to "iban.pdf").forEach { (label, name) ->
            val uri = Uri.parse("content://docs/$name")
            // Registers content for the URI, so the app reading it gets the bytes "data-<name>".
            shadowOf(context.contentResolver).registerInputStream(uri, "data-$name".byteInputStream())
            compose.onNodeWithText(str(label)).performClick()
            compose.waitForIdle()
            // The click starts ACTION_GET_CONTENT for a result; the test answers with RESULT_OK
            // and the URI, as a file picker would.
            app.onActivity { a ->
                val req = shadowOf(a).nextStartedActivityForResult.intent
                assertEquals(Intent.ACTION_GET_CONTENT, req.action)
                shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent().setData(uri))
            }
            waitFor(name)
        }
        compose.onNodeWithText(str(R.string.submit_application)).performClick()
        // The list stub is still "[]", so returning to the empty state shows that submission went
        // back to My offices.
        waitFor(str(R.string.no_offices_yet))
        val call = FakeApi.last("POST customer/office-application")!!
        assertTrue(call.contentType!!.startsWith("multipart/form-data"))
        // Checks the multipart body by substring: part names, the chosen file names and each
        // file's contents.
        listOf("name=\"office_name\"", "مكتب الصفا", "name=\"city_id\"", "name=\"commercial_register\"; filename=\"cr.pdf\"",
            "data-cr.pdf", "name=\"owner_id\"", "data-id.jpg", "name=\"iban_file\"", "data-iban.pdf")
            .forEach { assertTrue(it, it in call.body) }
    }

    @Test fun officeProfileEditSaves() {
        FakeApi.ok("PUT office/5/profile", "{}")
        openOffice()
        field(str(R.string.office_name)).performTextClearance()
        field(str(R.string.office_name)).performTextInput("مكتب الفجر")
        // Saving reloads the office list, so the test waits for one more list call instead of a
        // fixed delay.
        val loads = count("GET office/list")
        compose.onNodeWithText(str(R.string.save_changes)).performClick()
        until { count("GET office/list") > loads }
        // The PUT body is expected to carry only office_name.
        assertEquals("""{"office_name":"مكتب الفجر"}""", FakeApi.last("PUT office/5/profile")!!.body)
    }

    @Test fun officeServicesListAndCreate() {
        FakeApi.ok("GET office/5/services", """{"items":[{"id":1,"name":"توثيق عقد","price":200}]}""")
        FakeApi.ok("GET catalog/categories", """[{"id":4,"name":"عقود"}]""")
        FakeApi.ok("POST office/5/services", """{"id":2,"name":"ترجمة"}""")
        openOffice(R.string.services_title)
        waitFor("توثيق عقد")
        compose.onNodeWithText(str(R.string.add_service)).performClick()
        waitFor(str(R.string.new_service))
        field(str(R.string.service_name)).performTextInput("ترجمة")
        field(str(R.string.category)).performClick()
        waitFor("عقود").performClick()
        field(str(R.string.price)).performTextInput("150")
        field(str(R.string.duration_days)).performTextInput("3")
        // The same label can match more than one node; requiring a click action narrows the match
        // to the submit control.
        compose.onNode(hasText(str(R.string.add_service)) and hasClickAction()).performClick()
        waitFor("توثيق عقد")
        // Traced values: price "150" is sent as 150.0, duration "3" as the integer 3, and the
        // picked category as its id 4.
        assertEquals("""{"name":"ترجمة","category_id":4,"price":150.0,"duration_days":3}""", FakeApi.last("POST office/5/services")!!.body)
    }

    @Test fun officeOrderOpensChatAndSends() {
        // The order number contains &, / and +, which must come through navigation arguments
        // unchanged.
        FakeApi.ok("GET office/5/orders", """{"items":[{"id":12,"order_number":"#12 & co/x+1","status":"paid"}]}""")
        FakeApi.ok("GET office/5/orders/12/messages", """{"items":[{"id":1,"sender_type":"customer","body":"مرحبا"}]}""")
        FakeApi.ok("POST office/5/orders/12/messages", """{"id":2,"sender_type":"office","body":"أهلاً"}""")
        openOffice(R.string.orders_title)
        waitFor("#12 & co/x+1").performClick()
        waitFor("مرحبا")
        // The customer subject survives the route's query value whole.
        waitFor("طلب #12 & co/x+1")
        field(str(R.string.type_a_message)).performTextInput("أهلاً")
        // hasText("", true) matches any node that has text, so its negation leaves clickable nodes
        // with no text; excluding the back description leaves the send icon.
        compose.onNode(hasClickAction() and !hasText("", true) and !hasContentDescription("رجوع")).performClick()
        // The send request is asynchronous, so the test waits until the POST is recorded before
        // reading its body.
        until { FakeApi.last("POST office/5/orders/12/messages") != null }
        assertEquals("""{"body":"أهلاً"}""", FakeApi.last("POST office/5/orders/12/messages")!!.body)
    }

    @Test fun paidPackageSubscribesAndOpensPayment() {
        // The URL holds ?, &, /, + and an escaped %2F, which must reach the WebView exactly as the
        // server sent it.
        val url = "https://pay.example/checkout?id=7&sig=a/b+c%2F"
        FakeApi.ok("GET office/5/packages", """[{"id":2,"name":"ذهبية","price":300,"duration_days":30}]""")
        FakeApi.ok("POST office/5/packages/2/subscribe", """{"payment_url":"$url"}""")
        openOffice(R.string.packages_upgrade)
        waitFor("ذهبية")
        compose.onNodeWithText(str(R.string.upgrade_to_this_package)).performClick()
        waitFor(str(R.string.payment_title))
        until { webViewUrl() != null }
        assertEquals(url, webViewUrl())
    }

    @Test fun withdrawalsListAndEmpty() {
        FakeApi.ok("GET office/5/withdrawals", """{"items":[{"id":1,"amount":500,"commission":25,"net_amount":475,"status":"مكتمل"}]}""")
        openOffice(R.string.withdrawals_title)
        waitFor("${str(R.string.amount)}: 500 ر.س")
        compose.onNodeWithText("${str(R.string.commission)}: 25 ر.س").assertExists()
        compose.onNodeWithText("${str(R.string.net_amount)}: 475 ر.س").assertExists()
        // The list is re-stubbed as empty before going back, so re-entering the section loads the
        // empty state.
        FakeApi.ok("GET office/5/withdrawals", """{"items":[]}""")
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The edit-profile label shows that back returned to the office page.
        waitFor(str(R.string.edit_office_profile))
        compose.onNode(hasText(str(R.string.withdrawals_title)) and notTab).performClick()
        waitFor(str(R.string.no_withdrawals_yet))
    }

    @Test fun ownerDashboardFiltersSortsAndOpensChat() {
        // Contains &, /, + and a bare %, which would break if decoded or split as a route value.
        val b20 = "B-20 & co/x+1 5%" // an order number that names have to survive in routes
        FakeApi.ok("GET office/1/orders", """{"items":[{"id":10,"order_number":"A-10","status":"paid","service_name":"توثيق",
            "expected_completion_date":"2026-01-01"},{"id":11,"order_number":"A-11","status":"completed"}]}""")
        FakeApi.ok("GET office/2/orders", """{"items":[{"id":20,"order_number":"$b20","status":"new","service_name":"ترجمة",
            "expected_completion_date":"2026-02-01"}]}""")
        FakeApi.ok("GET office/3/orders", """{"items":[{"id":30,"order_number":"C-30","status":"new"}]}""")
        FakeApi.ok("GET office/4/orders", """{"items":[{"id":40,"order_number":"D-40","status":"new"}]}""")
        FakeApi.ok("GET office/2/orders/20/messages", """{"items":[]}""")
        // Office 3 is pending and office 4 is not activated, so their orders must stay out of the
        // dashboard, as must the completed order A-11.
        openMyOffices("""[{"id":1,"office_name":"أ","status":"approved","is_activated":true},
            {"id":2,"office_name":"ب","status":"approved","is_activated":true},
            {"id":3,"office_name":"ج","status":"pending","is_activated":true},
            {"id":4,"office_name":"د","status":"approved","is_activated":false}]""")
        waitFor(str(R.string.actionable_orders)).performClick()
        waitFor("A-10"); waitFor(b20)
        listOf("A-11", "C-30", "D-40").forEach { compose.onNodeWithText(it).assertDoesNotExist() }
        // A-10 is due 2026-01-01 and B-20 2026-02-01, so the earlier deadline sorts first.
        assertTrue(top("A-10") < top(b20)) // closest deadline first
        // true searches the unmerged tree, where the chip's own text node is found.
        compose.onNodeWithText(str(R.string.closest_deadline), true).performClick()
        waitFor(str(R.string.newest_first), true)
        // Newest first puts id 20 ahead of id 10.
        assertTrue(top(b20) < top("A-10")) // higher id first
        // Tapping the all-categories chip moves to ترجمة, which hides A-10, a توثيق order.
        compose.onNodeWithText(str(R.string.all_categories), true).performClick()
        waitFor("ترجمة", true)
        fun gone(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
        until { gone("A-10") }
        // Each chip steps through its options, then back to all
        waitFor("🧾 ترجمة").performClick()
        // Next step is توثيق: A-10 returns and B-20, a ترجمة order, disappears.
        waitFor("A-10"); until { gone(b20) }
        waitFor("🧾 توثيق").performClick()
        waitFor("🧾 ${str(R.string.all_categories)}"); waitFor(b20)
        // The office chip steps the same way: all, then أ (hides B-20), then ب (hides A-10), then
        // all again.
        waitFor("🏢 ${str(R.string.all_offices)}").performClick()
        until { gone(b20) }
        waitFor("🏢 أ").performClick() // the chip: it comes before the row that names its office
        until { gone("A-10") }
        waitFor("🏢 ب").performClick()
        waitFor("🏢 ${str(R.string.all_offices)}"); waitFor("A-10")
        compose.onNodeWithText(b20).performClick()
        waitFor(str(R.string.chat_with_customer_office))
        // The chat for B-20 must load messages from office 2's route for order 20.
        until { FakeApi.last("GET office/2/orders/20/messages") != null }
        waitFor(b20)
    }

    @Test fun namesAndUrlsSurviveCustomerRoutes() {
        val url = "https://pay.example/c?order=7&sig=x/y+z%3D"
        FakeApi.ok("GET customer/orders", """{"items":[{"id":7,"order_number":"ORD-7","status":"new"}]}""")
        // The office name has &, /, + and %, and must appear whole as the chat title.
        FakeApi.ok("GET customer/orders/7", """{"id":7,"order_number":"ORD-7","status":"new","office":{"office_name":"مكتب A & B/C 1+1 5%"}}""")
        FakeApi.ok("GET customer/orders/7/messages", """{"items":[]}""")
        FakeApi.ok("POST customer/orders/7/pay", """{"payment_url":"$url"}""")
        launch()
        waitFor(str(R.string.tab_orders)).performClick()
        waitFor("ORD-7").performClick()
        waitFor(str(R.string.chat_with_office)).performClick()
        waitFor(str(R.string.no_messages_yet_customer))
        waitFor("مكتب A & B/C 1+1 5%")
        // Back leads from the chat to the order details, where the pay button is.
        app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor(str(R.string.pay_now)).performClick()
        waitFor(str(R.string.payment_title))
        until { webViewUrl() != null }
        assertEquals(url, webViewUrl())
    }
}
