/*
 * Assembles lifecycle telemetry payloads and turns them into JSON with a Moshi adapter. Each
 * payload combines one event's fields with app and SDK environment data, the current config
 * variant, the instance identity and a publisher-provided signal. build takes a new sequence
 * number before it reads any other value.
 */
package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.elvelin.inventory.navidad.a11.telemetry.payload.LifecycleEventPayload
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import javax.inject.Inject

internal class LifecyclePayloadBuilderImpl @Inject constructor(
    private val environmentInfo: EnvironmentInfo,
    private val configService: A11ConfigService,
    private val ppsContext: A11PublisherProvidedSignalsContext,
    private val instanceProvider: A11TelemetryInstanceProvider
) : LifecyclePayloadBuilder {

    /**
     * Built once for each builder from a plain Moshi with no custom adapters added, then reused by
     * every toJson call.
     */
    private val adapter: JsonAdapter<LifecycleEventPayload> =
        Moshi.Builder().build().adapter(LifecycleEventPayload::class.java)

    override fun build(event: LifecycleEvent, detailedDataEnabled: Boolean): LifecycleEventPayload {
        // Each build call uses up a sequence number, whether or not the payload is ever
        // serialized.
        val sequenceNumber = instanceProvider.nextSequenceNumber()
        val appKey = AppKeyHolder.getAppKey()
        val instanceId = instanceProvider.getInstanceId()
        // The variant is null while the config holder has no value.
        val variant = configService.a11Config.value?.variant

        // Event data is copied only when detailedDataEnabled is true and is null otherwise; pps
        // takes whatever value the user-id signal holds at build time.
        return LifecycleEventPayload(
            eventName = event.eventId,
            sequenceNumber = sequenceNumber,
            durationMs = event.durationMillis,
            adUnit = event.adUnit,
            adAdapter = event.sdkAdapter,
            adapterId = event.adAdapterId,
            failReason = event.failReason,
            adInfo = event.adInfo,
            eventData = if (detailedDataEnabled) event.data else null,
            appKey = appKey,
            a11SdkVersion = environmentInfo.getLibraryVersion(),
            appId = environmentInfo.getAppId(),
            appVersion = environmentInfo.getAppVersionName(),
            a11InstanceId = instanceId,
            a11Variant = variant,
            userCountryCode = environmentInfo.getCountryCode(),
            pps = ppsContext.getUserId().value
        )

    }

    /**
     * Serializes with the shared adapter, so the JSON fields follow how Moshi maps
     * LifecycleEventPayload.
     */
    override fun toJson(payload: LifecycleEventPayload): String {
        return adapter.toJson(payload)
    }

}
