package com.elvelin.sirius.sdk

import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2's host rule: HTTPS URLs with a host are accepted, every other one is logged as rejected. */
@RunWith(RobolectricTestRunner::class)
class A11HostUrlsTest {
    @Test
    fun onlyHttpsUrlsAreAccepted() {
        CoreJobKit.captureLogs()
        A11.init(app, "key", listOf("https://localhost:1/", "http://localhost:1", "https://", "localhost"))
        val rejected = logs.filter { it.startsWith("init(): invalid host URL ignored") }
        assertEquals(listOf("http://localhost:1", "https://", "localhost"), rejected.map { it.substringAfter("'").substringBefore("'") })
        assertTrue(logs.none { it.startsWith("init(): no valid host URLs") })
        // The accepted URL, its trailing '/' dropped, is the host the config is fetched from.
        assertTrue(CoreJobKit.idleUntil { logs.any { it.startsWith("[ConfigFetcher] GET https://localhost:1/v1/config") } })
    }
}
