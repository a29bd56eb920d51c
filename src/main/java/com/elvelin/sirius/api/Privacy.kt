package com.elvelin.sirius.api

/**
 * Privacy settings. Values set before init are applied at init; child-directed can only be set
 * before init.
 */
interface Privacy {
    fun setUserConsent(userConsent: UserConsent)
    fun setDoNotSell(doNotSell: Boolean)
    fun setChildDirected(isChildDirected: Boolean)
}
