/*
 * Bundles three batching limits, and the constructor rejects any combination whose send cap is
 * below the cache count. The constructor is package-private, so code outside this package gets a
 * policy through one of the three preset factories.
 */
package com.bytedance.sdk.component.eventbatch.policy;

public class BatchPolicy {
    private int maxCacheCount;//write数据的最大条数
    private int atMostBatchSendCount;//最多一次累计发送的数量
    private long expireTime;


    BatchPolicy(int maxCacheCount, int atMostBatchSendCount, long expireTime) {
        // For example, (5, 3, …) throws, while equal counts such as (3, 3, …) pass.
        if (atMostBatchSendCount < maxCacheCount) {
            throw new IllegalStateException("atMostBatchSendCount should meet a condition (atMostBatchSendCount >= maxCacheCount)");
        }
        this.maxCacheCount = maxCacheCount;
        this.atMostBatchSendCount = atMostBatchSendCount;
        this.expireTime = expireTime;
    }

    public static BatchPolicy createDefault() {
        // The expiry is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms, that is, two days.
        return new BatchPolicy(1, 100, 2 * 24 * 60 * 60 * 1000L);
    }

    public static BatchPolicy createWithoutExpiry() {
        // Same counts as the default, with -1 in place of the two-day expiry.
        return new BatchPolicy(1, 100, -1L);
    }

    public static BatchPolicy createHighCapacity() {
        // Raises the cache count to 3; 100 ≥ 3 still passes the constructor check.
        return new BatchPolicy(3, 100, 2 * 24 * 60 * 60 * 1000L);
    }

    public int getAtMostBatchSendCount() {
        return atMostBatchSendCount;
    }

    public int getMaxCacheCount() {
        return maxCacheCount;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
