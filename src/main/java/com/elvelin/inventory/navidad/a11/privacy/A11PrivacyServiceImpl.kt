/*
 * Keeps consent, do-not-sell and child-directed status in volatile fields, each null until its
 * setter runs, and exposes them through read-only properties.
 */
package com.elvelin.inventory.navidad.a11.privacy

import com.elvelin.sirius.api.UserConsent

/**
 * In-memory privacy status.
 */
internal class A11PrivacyServiceImpl : A11PrivacyService {

    @Volatile
    private var consent: UserConsent? = null

    @Volatile
    private var notSell: Boolean? = null

    @Volatile
    private var childDirected: Boolean? = null

    override val userConsent: UserConsent? get() = consent
    override val doNotSell: Boolean? get() = notSell
    override val isChildDirected: Boolean? get() = childDirected

    override fun setUserConsent(userConsent: UserConsent) {
        consent = userConsent
    }

    override fun setDoNotSell(doNotSell: Boolean) {
        notSell = doNotSell
    }

    /**
     * Only this setter takes null, so child-directed status can go back to never set; consent and
     * do-not-sell cannot once set.
     */
    override fun setChildDirected(isChildDirected: Boolean?) {
        childDirected = isChildDirected
    }
}
