package com.elvelin.sirius.api

/**
 * The user's answer to the consent request.
 */
enum class UserConsent {
    GRANTED,
    DENIED,
}
