/*
 * Checks that the error mapper turns 204 into NO_FILL, -1001 into SDK_TIMEOUT and other codes into
 * SDK_INTERNAL_ERROR.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors.*
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationErrorMapper.mapError
import org.junit.Assert.assertEquals
import org.junit.Test

class ApplovinMediationErrorMapperTest {
    @Test
    fun mapsNoFillTimeoutAndElseInternalKeepingCodeAndMessage() {
        assertEquals(listOf(NO_FILL, SDK_TIMEOUT, SDK_INTERNAL_ERROR), listOf(204, -1001, 500).map { mapError(it, "m").adAdapterLoadError })
        // -5 falls into the internal-error branch, and its code and message are kept unchanged.
        val error = mapError(-5, "boom")
        assertEquals(-5 to "boom", error.errorCode to error.errorMessage)
    }
}
