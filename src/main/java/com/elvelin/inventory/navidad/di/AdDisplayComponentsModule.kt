package com.elvelin.inventory.navidad.di

import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayController
import com.elvelin.inventory.navidad.ads.banners.BannerAdDisplayControllerImpl
import com.elvelin.inventory.navidad.core.display.FullScreenAdDisplayController
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import dagger.Module
import dagger.Provides

/**
 * The displays of one ad unit (unscoped), showing from that unit's storage.
 */
@Module
internal object AdDisplayComponentsModule {
    /** Banners and MRECs. */
    @Provides
    fun provideBannerAdDisplayController(adStorageController: AdStorageController): BannerAdDisplayController =
        BannerAdDisplayControllerImpl(adStorageController)

    /** Interstitials and rewarded ads. */
    @Provides
    fun provideFullScreenAdDisplayController(adStorageController: AdStorageController): FullScreenAdDisplayController =
        FullScreenAdDisplayController(adStorageController)
}
