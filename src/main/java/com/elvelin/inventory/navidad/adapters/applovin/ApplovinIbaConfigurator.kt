package com.elvelin.inventory.navidad.adapters.applovin

import com.applovin.sdk.AppLovinPrivacySettings
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.filters.context.IbaStatus
import com.elvelin.sirius.api.UserConsent

/**
 * Hands the user's privacy choices to the AppLovin SDK before each load and remembers the
 * interest-based-ads status that results.
 */
object ApplovinIbaConfigurator {

    /**
     * The status last set: [IbaStatus.RESTRICTED] when consent is denied or do-not-sell is on,
     * [IbaStatus.ALLOWED] when consent is granted, else [IbaStatus.UNKNOWN].
     */
    @Volatile
    var ibaStatus: IbaStatus = IbaStatus.UNKNOWN
        private set

    /**
     * Sets the SDK's consent and do-not-sell flags from the privacy service; choices never made
     * are not passed on.
     */
    fun setApplovinPrivacy(appServices: AppServices) {
        val context = appServices.appContextService.appContext
        val privacy = appServices.privacyService
        val consent = privacy.userConsent
        val doNotSell = privacy.doNotSell
        consent?.let { AppLovinPrivacySettings.setHasUserConsent(it == UserConsent.GRANTED, context) }
        doNotSell?.let { AppLovinPrivacySettings.setDoNotSell(it, context) }
        ibaStatus = when {
            consent == UserConsent.DENIED || doNotSell == true -> IbaStatus.RESTRICTED
            consent == UserConsent.GRANTED -> IbaStatus.ALLOWED
            else -> IbaStatus.UNKNOWN
        }
    }
}
