package com.elvelin.inventory.navidad.a11.privacy

import com.elvelin.sirius.api.UserConsent

/**
 * The user's privacy status. Every value is null until set ("never set").
 */
interface A11PrivacyService {
    val userConsent: UserConsent?
    val doNotSell: Boolean?

    /** Only an explicit true disables the ad adapters that may not serve children. */
    val isChildDirected: Boolean?

    fun setUserConsent(userConsent: UserConsent)
    fun setDoNotSell(doNotSell: Boolean)
    fun setChildDirected(isChildDirected: Boolean?)
}
