package com.elvelin.inventory.navidad.core.common

import com.elvelin.felis.ui.obstructions.FelisDisplayObstructions

/**
 * What display obstructions take from the screen in one orientation, in px.
 */
internal class SafeArea(val obstructionsWidth: Int)

/**
 * The safe area for [orientation] (a Configuration orientation): the horizontal cutout insets
 * when [obstructions] were taken in that orientation, else the vertical ones, which become
 * horizontal after the rotation.
 */
internal fun getSafeArea(obstructions: FelisDisplayObstructions, orientation: Int): SafeArea =
    with(obstructions) {
        SafeArea(
            obstructionsWidth = if (this.orientation == orientation) left + right else top + bottom,
        )
    }
