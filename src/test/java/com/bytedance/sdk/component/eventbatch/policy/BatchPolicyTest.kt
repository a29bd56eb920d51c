/*
 * Checks BatchPolicy's three presets and its rule that the batch send count is at least the cache
 * count.
 */
package com.bytedance.sdk.component.eventbatch.policy

import org.junit.Assert.assertEquals
import org.junit.Test

class BatchPolicyTest {
    @Test
    fun presetsCacheOneOrThreeAndSendAtMostHundred() {
        val presets = listOf(BatchPolicy.createDefault(), BatchPolicy.createWithoutExpiry(), BatchPolicy.createHighCapacity())
        assertEquals(listOf(1 to 100, 1 to 100, 3 to 100), presets.map { it.maxCacheCount to it.atMostBatchSendCount })
        // 172_800_000 ms is 48 hours; createWithoutExpiry expects -1 instead.
        assertEquals(listOf(172_800_000L, -1L, 172_800_000L), presets.map { it.expireTime })
    }

    @Test
    fun sendCountMayEqualButNotFallBelowCacheCount() {
        assertEquals(5, BatchPolicy(5, 5, -1).atMostBatchSendCount)
        // Passes only on an IllegalStateException with exactly this message; any other exception
        // type becomes null and fails.
        assertEquals(
            "atMostBatchSendCount should meet a condition (atMostBatchSendCount >= maxCacheCount)",
            runCatching { BatchPolicy(5, 4, -1) }.exceptionOrNull()?.takeIf { it is IllegalStateException }?.message,
        )
    }
}
