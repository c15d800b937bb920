/*
 * Unit checks, run without Android or Compose, of derived properties on the data models and of
 * decoding through ApiClient's shared Json instance. Each test builds models directly or decodes
 * literal JSON, then asserts the result.
 */
package com.obsalor.office

import com.obsalor.office.data.api.ApiClient
import com.obsalor.office.data.api.ApiEnvelope
import com.obsalor.office.data.model.AppNotification
import com.obsalor.office.data.model.OfficePackage
import com.obsalor.office.data.model.Order
import com.obsalor.office.data.model.OrderMessage
import com.obsalor.office.data.model.Paged
import com.obsalor.office.data.model.Service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The pure rules the order, package and chat screens rest on. */
class ModelRulesTest {
    private val json = ApiClient.json

    @Test fun effectiveTotalPrefersTotalThenAmountThenPrice() {
        assertEquals(3.0, Order(1, total = 3.0, amount = 2.0, price = 1.0).effectiveTotal)
        assertEquals(2.0, Order(1, amount = 2.0, price = 1.0).effectiveTotal)
        assertEquals(1.0, Order(1, price = 1.0).effectiveTotal)
        // A zero total still beats price 5, so the choice tests for null rather than for a
        // positive value.
        assertEquals(0.0, Order(1, total = 0.0, price = 5.0).effectiveTotal)
        assertNull(Order(1).effectiveTotal)
    }

    @Test fun packageIsFreeOnlyWithoutPositivePrice() {
        // Null, zero and negative prices all count as free; any positive price, even 0.01, does
        // not.
        listOf(null, 0.0, -5.0).forEach { assertTrue("$it", OfficePackage(1, price = it).isFree) }
        listOf(0.01, 99.0).forEach { assertFalse("$it", OfficePackage(1, price = it).isFree) }
    }

    @Test fun messageIsFromCustomerInAnyCase() {
        listOf("customer", "CUSTOMER", "Customer").forEach { assertTrue(it, OrderMessage(1, it, "x").isFromCustomer) }
        // Case is ignored, but the word must otherwise match exactly: a plural or an empty sender
        // is not the customer.
        listOf("office", "customers", "").forEach { assertFalse(it, OrderMessage(1, it, "x").isFromCustomer) }
    }

    @Test fun jsonToleratesUnknownMissingAndNullKeys() {
        // Unknown keys at every level (extra, meta, foo, rating, gateway) must be skipped without
        // error.
        val o = json.decodeFromString<ApiEnvelope<Paged<Order>>>(
            """{"success":true,"extra":1,"data":{"meta":{"page":1},"items":[
               {"id":3,"status":"new","foo":{"x":[1,null]},"office":{"office_name":"م","rating":5},"payments":[{"id":1,"gateway":"x"}]}]}}"""
        ).data.items.single()
        // Comparing with an Order built only from the decoded office and payments proves no other
        // field was set.
        assertEquals(Order(3, status = "new", office = o.office, payments = o.payments), o)
        assertEquals("م", o.office?.officeName)
        assertNull(o.total)
        // An explicit null price, an unknown tags array and an unknown lat are all accepted.
        val s = json.decodeFromString<Service>("""{"id":7,"name":"خدمة","tags":["a"],"price":null,"city":{"name":"جدة","lat":1.5}}""")
        assertEquals(Service(7, "خدمة", city = s.city), s)
        assertEquals("جدة", s.city?.name)
        // A null for a defaulted non-null field takes the default.
        assertFalse(json.decodeFromString<AppNotification>("""{"id":1,"is_read":null}""").isRead)
        assertFalse(json.decodeFromString<OfficePackage>("""{"id":1,"is_most_popular":null}""").isMostPopular)
        // A null list decodes as an empty list.
        assertEquals(emptyList<Order>(), json.decodeFromString<Paged<Order>>("""{"items":null}""").items)
    }
}
