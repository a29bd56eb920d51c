package com.elvelin.inventory.navidad

import android.app.Activity
import android.content.res.Resources

import com.elvelin.felis.ui.obstructions.FelisDisplayObstructions
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.getSafeArea
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.AppContextService
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.PersistenceService

/**
 * Container for application-wide services.
 *
 * @property configService          Fetches and manages configuration.
 * @property developmentModeService Manages development mode state.
 * @property privacyService         Manages privacy-related statuses.
 * @property persistenceService     Provides persistence.
 * @property legislationService     Determines applicable legislation.
 * @property adProviderService      Provides ads.
 * @property appContextService      Exposes application context information.
 * @property taskExecutorService    Executes tasks.
 * @property publisherProvidedSignalsContext  Holds Publisher Provided Signals data.
 * @property lifecycleTelemetry     Lifecycle telemetry.
 */
class AppServices(
    val configService: A11ConfigService,
    val developmentModeService: A11DevelopmentModeService,
    val privacyService: A11PrivacyService,
    val persistenceService: PersistenceService,
    @Deprecated("Replace with .privacyService") val legislationService: LegislationService,
    val adProviderService: AdProviderService,
    val appContextService: AppContextService,
    val taskExecutorService: TaskExecutorService,
    val publisherProvidedSignalsContext: A11PublisherProvidedSignalsContext,
    val lifecycleTelemetry: LifecycleTelemetryService
) {

    /**
     * Calculates the currently available width for a banner ad
     * based on the activity's display obstructions.
     *
     * @param activity The current activity to check screen bounds on.
     * @return The remaining available width in pixels for banner placement.
     */
    fun getAvailableBannerWidth(activity: Activity) =
        with(getSafeArea(FelisDisplayObstructions.getInstance(activity), activity.resources.configuration.orientation)) {
            // Uses the full display width from system resources, not the activity window, minus
            // the obstructions of the safe area for the current orientation. For example, 1080 px
            // wide with 120 px of obstructions leaves 960 px.
            Resources.getSystem().displayMetrics.widthPixels - obstructionsWidth
        }

    /**
     * Lists only the runtime class name of each service, not its state. The development mode, app
     * context and task executor services are not included.
     */
    override fun toString(): String = "AppService " +
            "[A11ConfigService - ${configService.javaClass.simpleName}, "+
            "A11PrivacyService - ${privacyService.javaClass.simpleName}, "+
            "PublisherProvidedSignalsContext - ${publisherProvidedSignalsContext.javaClass.simpleName}, "+
            "PersistenceService - ${persistenceService.javaClass.simpleName}, " +
            "LegislationService - ${legislationService.javaClass.simpleName}, " +
            "AdProviderService - ${adProviderService.javaClass.simpleName}, " +
            "LifecycleTelemetryService - ${lifecycleTelemetry.javaClass.simpleName}" +
            "]"

}
