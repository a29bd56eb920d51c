package com.elvelin.inventory.navidad.di.global

import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService

/**
 * What the SDK's entry takes from the component.
 */
internal interface NavidadGraph {
    val appServices: AppServices
    val lifecycleTelemetryService: LifecycleTelemetryService
}
