package com.elvelin.inventory.navidad.a11.config.network

import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl
import com.elvelin.sirius.sdk.BackendStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

/** How the fetcher maps hosts, HTTP statuses and unparseable bodies to results. */
class A11ConfigFetcherTest {
    /**
     * The trailing lambda supplies the fetch time; the success case expects its 42 as
     * lastFetchedAt.
     */
    private val fetcher = A11ConfigFetcher(NetworkingServiceImpl(), Dispatchers.IO) { 42L }

    private fun fetch(key: String) = runBlocking { fetcher.fetchConfig(key, null) }

    /**
     * The cast throws on a Success, so a test using it fails when a failure was expected.
     */
    private fun code(result: SiriusResult<*>) = (result as SiriusResult.Failure).error.code

    @Test
    fun malformedJsonNullAndWrongTypesAreParseFailedWithTheCause() {
        // Truncated JSON, a literal null, a null field and a string where another type belongs
        // each give PARSE_FAILED with a throwable attached.
        for (json in listOf("{", "null", """{"aUs":null}""", """{"rFIS":"soon"}""")) {
            val error = (fetcher.parseStaticConfig(json) as SiriusResult.Failure).error
            assertEquals(json, ConfigCode.PARSE_FAILED, error.code)
            assertNotNull(json, error.throwable)
        }
    }

    @Test
    fun hostsAreTriedInTurnAndStatusesMapToCodes() = BackendStandIn(mapOf("k" to """{"v":"b"}""", "bad" to "[1]")).use {
        HostProvider.setUrls(emptyList())
        assertEquals(ConfigCode.INVALID_HOST_URL, code(fetch("k")))
        // Nothing listening, then a 404.
        HostProvider.setUrls(listOf(BackendStandIn.deadUrl(), "${it.url}/elsewhere"))
        assertEquals(ConfigCode.FETCH_FAILED_UNKNOWN, code(fetch("k")))
        // The first host answers 404 and the second serves the body, so hosts are tried in list
        // order until one succeeds.
        HostProvider.setUrls(listOf("${it.url}/elsewhere", it.url))
        assertEquals(SiriusResult.Success(InventoryConfig(variant = "b", lastFetchedAt = 42)), fetch("k"))
        assertEquals(ConfigCode.APP_KEY_MISMATCH, code(fetch("unknown")))
        // The bad key's body is a JSON array, not an object.
        assertEquals(ConfigCode.PARSE_FAILED, code(fetch("bad")))
    }
}
