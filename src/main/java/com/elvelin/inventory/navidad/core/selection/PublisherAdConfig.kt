package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.a11.A11BannerAdSize

/**
 * What the publisher set on the unit: the banner size (null for other units) and the custom
 * parameters.
 */
internal data class PublisherAdConfig(
    val bannerAdSize: A11BannerAdSize?,
    val customParameters: Map<String, Any?>?,
)
