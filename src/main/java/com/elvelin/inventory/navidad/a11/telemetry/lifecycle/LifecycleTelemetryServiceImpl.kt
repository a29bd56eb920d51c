package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.felis.base.logger.internal
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Posts each event's payload JSON to `<first accepted host>/v1/telemetry` on [ioDispatcher] when
 * the config's telemetry is enabled. With no accepted host the payload is only logged internally.
 */
internal class LifecycleTelemetryServiceImpl(
    private val payloadBuilder: LifecyclePayloadBuilder,
    private val configService: A11ConfigService,
    private val networkingService: NetworkingService,
    private val appScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) : LifecycleTelemetryService {

    override fun emit(event: LifecycleEvent) {
        val telemetryConfig = configService.a11Config.value?.telemetryConfig
        if (telemetryConfig?.enabled != true) return
        // The payload is built now, so it carries the state at the time of the event.
        val json = try {
            payloadBuilder.toJson(payloadBuilder.build(event, telemetryConfig.detailedDataEnabled))
        } catch (e: Exception) {
            log("event ${event.eventId} not sent: $e")
            return
        }
        val host = HostProvider.acceptedUrls.firstOrNull()
        if (host == null) {
            log("no host, not sent: $json")
            return
        }
        appScope.launch(ioDispatcher) {
            try {
                val response = networkingService.postJson("$host/v1/telemetry", json)
                if (response.code !in 200..299) log("event ${event.eventId}: HTTP ${response.code}")
            } catch (e: Exception) {
                log("event ${event.eventId} not sent: $e")
            }
        }
    }

    override fun onSdkInit() {
        emit(LifecycleEvent(eventId = "sdk-init"))
    }

    private fun log(message: String) = Timber.internal("telemetry").d("[Telemetry] $message")
}
