package com.elvelin.inventory.navidad.adapters.applovin.mediation

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError

/**
 * Maps AppLovin MAX error codes to the adapter errors: 204 is a no-fill, -1001 a timeout, any other
 * code an internal SDK error. Code and message are kept.
 */
internal object ApplovinMediationErrorMapper {
    private const val NO_FILL = 204
    private const val TIMEOUT = -1001
    private const val DOMAIN = "applovin"

    fun mapError(applovinErrorCode: Int, applovinErrorMessage: String): AdRequestError {
        val error = when (applovinErrorCode) {
            NO_FILL -> AdAdapterLoadErrors.NO_FILL
            TIMEOUT -> AdAdapterLoadErrors.SDK_TIMEOUT
            else -> AdAdapterLoadErrors.SDK_INTERNAL_ERROR
        }
        return AdRequestError(error, applovinErrorMessage, applovinErrorCode, DOMAIN)
    }

    fun mapShowError(applovinErrorCode: Int, applovinErrorMessage: String): AdShowError =
        AdShowError(AdAdapterShowErrors.SHOW_FAILED, "$applovinErrorMessage (code $applovinErrorCode)")
}
