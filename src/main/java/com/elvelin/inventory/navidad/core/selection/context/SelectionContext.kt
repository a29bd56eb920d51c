package com.elvelin.inventory.navidad.core.selection.context

import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.core.storage.AdStorageController

/**
 * One selection of an ad unit: where its ads are stored and under which selection id.
 */
class SelectionContext(
    val selectorControllerContext: SelectorControllerContext,
    val selectionListener: O7AdsLoadCallback?,
    val adStorageController: AdStorageController,
    val selectionAdUnitType: AdTypes,
    val selectionId: Long,
)
