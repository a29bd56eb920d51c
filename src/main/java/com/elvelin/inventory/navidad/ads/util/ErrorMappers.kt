package com.elvelin.inventory.navidad.ads.util

import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.ShowCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.sirius.api.LoadError
import com.elvelin.sirius.api.ShowError

/** The telemetry fail reason of a load error: its code's id. */
internal fun SiriusError.toApiLoadFailReason(): String = code.id

/** The telemetry fail reason of a show error: its code's id. */
internal fun SiriusError.toApiShowFailReason(): String = code.id

/**
 * The public load error of a config or selection error. A config that cannot be had for any other
 * reason than a missing host URL is CONFIG_UNAVAILABLE; an interrupted selection is INTERNAL_ERROR.
 */
internal fun SiriusError.toLoadError(): LoadError = when (code) {
    ConfigCode.INVALID_HOST_URL -> LoadError.INVALID_HOST_URL
    is ConfigCode -> LoadError.CONFIG_UNAVAILABLE
    SelectionCode.NO_FILL -> LoadError.NO_FILL
    SelectionCode.NO_ADAPTERS -> LoadError.NO_ADAPTERS
    SelectionCode.INVALID_CONFIG -> LoadError.INVALID_CONFIG
    SelectionCode.AD_UNIT_UNKNOWN -> LoadError.AD_UNIT_UNKNOWN
    else -> LoadError.INTERNAL_ERROR
}

/** The public show error of a show error ([ShowCode]). */
internal fun SiriusError.toShowError(): ShowError =
    if (code == ShowCode.NOT_READY) ShowError.NOT_READY else ShowError.SHOW_FAILED
