/*
 * Stores three proxy adapters, each with a consume callback that records its id. Checks that the
 * controller hands them out oldest first and calls the callback only for ads actually taken.
 */
package com.elvelin.inventory.navidad.core.storage

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import java.lang.reflect.Proxy

class AdStorageControllerTest {
    private val consumed = mutableListOf<String>()
    private val storage = AdStorageController()

    private fun store(id: String) = (Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdAdapter::class.java)) { _, m, _ ->
        if (m.name == "getAdProviderId") id else null
    } as AdAdapter).also { storage.addAdCallResult(it) { consumed += id } }

    @Test
    fun takesOldestFirstConsumingEachOnceAndExpiresWithoutConsuming() {
        val a = store("a")
        store("b")
        val c = store("c")
        // Expiring with 0L removes b without consuming it; with 7L, c stays and is taken later.
        storage.expireAdResultForSelection(0L, "b")
        storage.expireAdResultForSelection(7L, "c")
        // peekAd returns a without removing it, so takeAd still gets a next.
        assertSame(a, storage.peekAd())
        assertSame(a, storage.takeAd())
        assertSame(c, storage.takeAd())
        assertNull(storage.takeAd())
        assertEquals(listOf("a", "c"), consumed)
    }
}
