/*
 * Holds one event waiting to be batched: its name, JSON payload and the timing, priority, retry,
 * type and state values that the batching code reads and writes. The payload is either passed in
 * directly or fetched lazily from a BatchSource, keyed by the event key. Items built from a source
 * therefore need setEventKey called before the first getData.
 */
package com.bytedance.sdk.component.eventbatch.model;

import com.bytedance.sdk.component.log.event.batch.BatchEvent;

import org.json.JSONObject;

public class BatchItem implements BatchEvent {
    private String name;
    private String eventKey;
    /**
     * Stays null after the source-based constructor until getData loads it.
     */
    protected JSONObject data;
    private long expireTime;
    private long timestamp;
    private BatchSource source;

    private byte priority;
    private long sendTime;
    private int retryCount;
    private byte type;
    private byte state;

    public BatchItem(String name, JSONObject data) {
        this.name = name;
        this.data = data;
    }

    /**
     * Leaves data null, so the payload is read from the source only when first requested.
     */
    public BatchItem(String name, BatchSource source) {
        this.name = name;
        this.source = source;
    }

    private BatchItem() {
    }

    /**
     * Synchronized so concurrent callers cannot load the same item's payload twice at once.
     */
    @Override
    public synchronized JSONObject getData() {
        // lazily load the payload from the source on first access
        if (data == null && source != null) {
            // The loaded object is cached in data; if the source returns null, the next call tries
            // the source again.
            data = source.loadData(getEventKey());
        }
        return data;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    @Override
    public byte getType() {
        return type;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    @Override
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public BatchSource getSource() {
        return source;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public byte getPriority() {
        return priority;
    }
}
