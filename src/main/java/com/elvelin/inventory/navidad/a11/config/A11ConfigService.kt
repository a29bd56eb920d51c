/*
 * Declares a configuration service that publishes the current InventoryConfig as a nullable
 * StateFlow and offers suspend calls to refresh it or fetch it on demand. It also provides
 * debug-tools hooks to override, transform or clear the config.
 */
package com.elvelin.inventory.navidad.a11.config

import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.a11.annotation.DebugToolsApi
import com.elvelin.inventory.navidad.o7.config.InventoryConfig

import kotlinx.coroutines.flow.StateFlow

interface A11ConfigService {

    /**
     * The value can be null, so anyone collecting this flow must handle the null case.
     */
    val a11Config: StateFlow<InventoryConfig?>

    @DebugToolsApi
    val mainConfig: InventoryConfig?

    fun initialize(staticConfig: String? = null)

    @DebugToolsApi
    fun setConfigTransformation(transformation: ((InventoryConfig) -> InventoryConfig)?)

    @DebugToolsApi
    fun setConfigOverride(config: InventoryConfig?)

    @DebugToolsApi
    fun clear(clearCache: Boolean = true)

    @DebugToolsApi
    val overriddingConfig: InventoryConfig?

    @DebugToolsApi
    val transformedConfig: InventoryConfig?

    suspend fun refreshOnce(): SiriusResult<InventoryConfig>

    suspend fun getOrFetchConfig(): SiriusResult<InventoryConfig>

}
