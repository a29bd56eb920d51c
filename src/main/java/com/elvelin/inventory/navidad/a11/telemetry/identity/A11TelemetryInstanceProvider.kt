package com.elvelin.inventory.navidad.a11.telemetry.identity

import com.elvelin.inventory.navidad.o7.services.PersistenceService
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

/**
 * Identity of this SDK instance in telemetry: a random instance id, made on the first start and
 * kept in [persistenceService] across starts, and a sequence counter that numbers this process's
 * payloads 0, 1, 2…
 */
internal class A11TelemetryInstanceProvider(private val persistenceService: PersistenceService) {
    private val persistedInstanceId: String by lazy {
        persistenceService.getString(INSTANCE_ID_KEY)
            ?: UUID.randomUUID().toString().also { persistenceService.putString(INSTANCE_ID_KEY, it) }
    }
    private val sequence = AtomicLong()

    /** The next payload's sequence number; each call returns a new one. */
    fun nextSequenceNumber(): Long = sequence.getAndIncrement()

    fun getInstanceId(): String = persistedInstanceId

    private companion object {
        const val INSTANCE_ID_KEY = "a11_telemetry_instance_id"
    }
}
