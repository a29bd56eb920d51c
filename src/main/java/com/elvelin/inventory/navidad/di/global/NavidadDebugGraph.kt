package com.elvelin.inventory.navidad.di.global

/**
 * What debug tools would take from the component; nothing here uses it.
 */
internal interface NavidadDebugGraph
