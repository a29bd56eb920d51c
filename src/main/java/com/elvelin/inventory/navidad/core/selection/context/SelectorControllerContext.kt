package com.elvelin.inventory.navidad.core.selection.context

/**
 * What the publisher set on the unit for one selection. The floor price is read from
 * [customParameters].
 */
class SelectorControllerContext(
    val customParameters: Map<String, Any?>?,
)
