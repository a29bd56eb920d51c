package com.elvelin.inventory.navidad.a11.telemetry.identity

import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Identity of this SDK instance in telemetry: a random instance id fixed for the process, and a
 * sequence counter that numbers the payloads 0, 1, 2…
 */
internal class A11TelemetryInstanceProvider {
    private val instanceId = UUID.randomUUID().toString()
    private val sequence = AtomicLong()

    /** The next payload's sequence number; each call returns a new one. */
    fun nextSequenceNumber(): Long = sequence.getAndIncrement()

    fun getInstanceId(): String = instanceId
}
