package com.elvelin.inventory.navidad.o7.be

/**
 * Which factory implementation serves an ad call (config key `fI`): [DEFAULT], or [TM] for tail
 * mediation.
 */
enum class AdAdapterFactoryImpls {
    DEFAULT,
    TM,
}
