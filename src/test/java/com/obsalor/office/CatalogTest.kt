/*
 * Checks the home and services tabs and the notification bell, using catalog and notification
 * replies from FakeApi. catalog registers both catalog routes that the tabs load. The local until
 * advances the main looper's clock by 20 ms before each check, for up to 5 s, because some
 * handling waits on that clock.
 */
package com.obsalor.office

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CatalogTest : AppTest() {
    /**
     * Wraps the given service objects in the paged items envelope; categories default to an empty
     * list.
     */
    private fun catalog(services: String, categories: String = "[]") {
        FakeApi.ok("GET catalog/services", """{"items":[$services]}""")
        FakeApi.ok("GET catalog/categories", categories)
    }


    /** Waits for [cond] while the main looper's clock moves on, as time passes on a device (a tap's handling waits on it). */
    private fun until(cond: () -> Boolean) =
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); cond() }

    @Test fun homeShowsLatestServicesAndCategoriesAndOpensDetail() {
        // Price 300 must show with the riyal suffix, and tapping the card loads the detail route
        // for id 5.
        catalog("""{"id":5,"name":"سجل تجاري","price":300}""", """[{"id":1,"name":"تأسيس"}]""")
        FakeApi.ok("GET catalog/services/5", """{"id":5,"name":"سجل تجاري","description":"إصدار سجل جديد"}""")
        launch()
        waitFor(str(R.string.latest_services))
        waitFor("تأسيس")
        waitFor("300 ر.س")
        waitFor("سجل تجاري").performClick()
        waitFor("إصدار سجل جديد")
    }

    @Test fun servicesCategoryChipSendsCategoryAndSearchFiltersCards() {
        catalog("""{"id":1,"name":"خدمة أ"},{"id":2,"name":"خدمة ب","city":{"id":4,"name":"جدة"}}""", """[{"id":3,"name":"عقارات"}]""")
        launch()
        waitFor(str(R.string.tab_services)).performClick()
        waitFor(str(R.string.all))
        waitFor("عقارات").performClick()
        // The fake ignores the query and returns both services again, so only the sent
        // category_id=3 is checked here.
        until { FakeApi.last("GET catalog/services")?.query?.contains("category_id=3") == true }
        waitFor("خدمة أ")
        // The trimmed term matches only service 2's city name, so service 1 must disappear while
        // service 2 stays; search therefore looks at city names.
        compose.onNode(hasSetTextAction()).performTextInput(" جدة ")
        until { compose.onAllNodesWithText("خدمة أ").fetchSemanticsNodes().isEmpty() }
        waitFor("خدمة ب")
    }

    @Test fun bellAndNotificationBubbleOpenTheListAndBubbleCountsUnread() {
        // Matches nodes whose whole text is a space followed by digits, the form the unread count
        // takes; waitFor(" 2") below relies on the same form.
        val bubble = SemanticsMatcher("bubble") { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { Regex(" \\d+").matches(it.text) } == true }
        val route = "GET customer/notifications"
        catalog("""{"id":1,"name":"خدمة أ"}""")
        FakeApi.ok(route, """{"items":[{"id":1,"title":"قديم","is_read":true}]}""")
        // use closes the first scenario, so the second launch starts fresh and reads the new
        // notification list.
        launch().use {
            waitFor("خدمة أ")
            until { FakeApi.last(route) != null }
            // Leaves time for a bubble to appear after the list arrives; with only a read item,
            // there must be none.
            Thread.sleep(300)
            compose.onAllNodes(bubble).assertCountEquals(0)
            compose.onNodeWithContentDescription(str(R.string.notifications_title)).performClick() // the bell
            waitFor("قديم")
        }
        // Item 2 has no is_read and item 3 has false; both count as unread, so the bubble reads 2.
        FakeApi.ok(route, """{"items":[{"id":1,"title":"قديم","is_read":true},{"id":2,"title":"طلبك جاهز"},{"id":3,"title":"دفعة","is_read":false}]}""")
        launch()
        waitFor(" 2").performClick()
        waitFor("طلبك جاهز")
        assertEquals("Bearer tok", FakeApi.last(route)?.auth)
    }
}
