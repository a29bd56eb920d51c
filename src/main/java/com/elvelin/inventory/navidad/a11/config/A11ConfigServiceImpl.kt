/*
 * Holds the inventory config and publishes it through a StateFlow, where an override wins over a
 * transformed config, which wins over the main config. Without a static config it restores the
 * cached config, fetches in the background, and refreshes on each process start once the config's
 * refresh interval has passed. Successful fetches are persisted, update the stored variant and
 * schedule a periodic refresh; failed fetches schedule a retry, a periodic refresh or nothing,
 * depending on the error code. With a static config it parses the string once, cancels scheduled
 * work and never fetches. The mutex serializes every fetching path.
 */
package com.elvelin.inventory.navidad.a11.config

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.api.errors.valueOrNull
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.di.annotation.DefaultCoroutineScope
import com.elvelin.inventory.navidad.di.annotation.IoCoroutineDispatcher
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

class A11ConfigServiceImpl
@Inject
constructor(
  private val appContext: Context,
  private val fetcher: A11ConfigFetcher,
  private val persistence: A11ConfigPersistence,
  private val variantStore: A11ConfigVariantStore,
  private val scheduler: A11ConfigWorkScheduler,
  @param:DefaultCoroutineScope private val appScope: CoroutineScope = MainScope(),
  @param:IoCoroutineDispatcher private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : A11ConfigService {

  override var mainConfig: InventoryConfig? = null
  override var overriddingConfig: InventoryConfig? = null
  override var transformedConfig: InventoryConfig? = null

  // Applied only to the main config in setConfigValue; while null, transformedConfig stays null.
  private var configTransformation: ((InventoryConfig) -> InventoryConfig)? = null
  // Set only by initialize and never reset, so refreshOnce and getOrFetchConfig stop fetching for
  // the rest of the object's life.
  private var staticConfigMode = false

  private val nowMs: () -> Long = { System.currentTimeMillis() }
  // Kotlin's Mutex is not reentrant, so code running under the lock, such as fetchConfig, must not
  // call getOrFetchConfig, refreshOnce or refreshConfigIfNeeded.
  private val mutex = Mutex()

  private val _a11Config = MutableStateFlow<InventoryConfig?>(null)
  override val a11Config: StateFlow<InventoryConfig?> = _a11Config.asStateFlow()

  override fun setConfigOverride(config: InventoryConfig?) {
    overriddingConfig = config
    // The transformation is not rerun here; setting null falls back to the transformed config,
    // then the main config.
    _a11Config.value = overriddingConfig ?: transformedConfig ?: mainConfig
  }

  override fun setConfigTransformation(transformation: ((InventoryConfig) -> InventoryConfig)?) {
    configTransformation = transformation
    // Reapplies the new transformation to the current main config; passing null drops the
    // transformed config.
    setConfigValue(mainConfig)
  }

  override fun initialize(staticConfig: String?) {
    log("initialize(static=${staticConfig != null}) - Entry")
    if (staticConfig != null) {
      staticConfigMode = true
      scheduler.cancelAllWorkers()

      when (val result = fetcher.parseStaticConfig(staticConfig)) {
        is SiriusResult.Success -> setConfigValue(result.value)
        is SiriusResult.Failure -> {
          val code = result.error.code.id
          val msg = result.error.throwable?.message
          // The published value is left unchanged, so a failed first parse leaves it null and
          // getOrFetchConfig then returns PARSE_FAILED.
          log("initialize - Static config parse failed: $code — $msg")
        }
      }
    } else {
      // Restoring first lets a11Config hold the cached value before the network fetch finishes.
      restoreConfigFromCache()
      // Holding the lock makes an early getOrFetchConfig wait for this fetch instead of starting a
      // second one.
      appScope.launch(ioDispatcher) { mutex.withLock { fetchConfig() } }
      observeAndTriggerRefreshOnStart()
    }
    log("initialize - Exit")
  }

  override suspend fun getOrFetchConfig(): SiriusResult<InventoryConfig> =
    mutex.withLock {
      // Returns whatever is published, which may be the override or transformed config rather than
      // the main one.
      a11Config.value?.let { return@withLock SiriusResult.Success(it) }

      if (!staticConfigMode) {
        return@withLock fetchConfig()
      }

      SiriusResult.Failure(SiriusError(ConfigCode.PARSE_FAILED))
    }

  override suspend fun refreshOnce(): SiriusResult<InventoryConfig> =
    mutex.withLock {
      if (staticConfigMode) {
        return@withLock a11Config.value?.let { SiriusResult.Success(it) }
          ?: SiriusResult.Failure(SiriusError(ConfigCode.PARSE_FAILED))
      } else {
        // Unlike fetchConfig, a failure schedules no retry and exceptions propagate to the caller.
        fetcher.fetchConfig(appId = null, variant = variantStore.variant).also { result ->
          valueOrNull(result)?.let(::setConfig)
        }
      }
    }

  override fun clear(clearCache: Boolean) {
    overriddingConfig = null
    // Clearing the override first makes the published value null instead of the old override.
    setConfigValue(null)
    if (clearCache) {
      persistence.clear()
    }
  }

  suspend fun refreshConfigIfNeeded() =
    mutex.withLock {
      val current = a11Config.value
      // The published config decides expiry: with a 30-minute interval and lastFetchedAt T, a call
      // at T+31 min finds nowMs() above T+1,800,000 and fetches, while earlier calls only
      // reschedule. Without an interval, CONFIG_EXPIRATION_MS is used.
      val refreshInterval = current?.configRefreshInterval?.inWholeMilliseconds
      val expiry = refreshInterval ?: CONFIG_EXPIRATION_MS
      if (current == null || nowMs() > current.lastFetchedAt + expiry) {
        fetchConfig()
      } else {
        scheduleConfigRefresh(current)
      }
    }

  private suspend fun fetchConfig(): SiriusResult<InventoryConfig> {
    val result =
      try {
        fetcher.fetchConfig(appId = null, variant = variantStore.variant)
      } catch (e: Throwable) {
        // Rethrown so cancelling refreshJob in onStop ends the coroutine instead of scheduling a
        // retry.
        if (e is CancellationException) throw e
        // Any other exception schedules a retry.
        val current = a11Config.value
        val retryInterval = current?.configRetryInterval ?: DEFAULT_RETRY_BACKOFF_INTERVAL
        scheduler.scheduleImmediateRefresh(appContext, retryInterval)
        return SiriusResult.Failure(SiriusError(ConfigCode.FETCH_FAILED_UNKNOWN))
      }
    when (result) {
      is SiriusResult.Success -> setConfig(result.value)
      is SiriusResult.Failure -> {
        val code = result.error.code
        val current = a11Config.value

        when (code) {
          ConfigCode.APP_KEY_MISMATCH -> {
            // App key mismatch: wait for the next periodic refresh instead of retrying.
            val lastFetchedAt = current?.lastFetchedAt ?: nowMs()
            val refreshInterval = current?.configRefreshInterval ?: DEFAULT_REFRESH_INTERVAL
            scheduler.schedulePeriodicRefresh(appContext, lastFetchedAt, refreshInterval)
          }
          ConfigCode.INVALID_HOST_URL -> {
            // No retry is scheduled.
          }
          else -> {
            val retryInterval =
              current?.configRetryInterval ?: DEFAULT_RETRY_BACKOFF_INTERVAL
            scheduler.scheduleImmediateRefresh(appContext, retryInterval)
          }
        }
      }
    }
    // The fetcher's result is returned unchanged, failures included.
    return result
  }

  private fun restoreConfigFromCache() {
    setConfigValue(persistence.load())
  }

  private fun setConfig(config: InventoryConfig?) {
    log("setConfig(non-null=${config != null}) - Entry")
    logV("setConfig($config)")
    setConfigValue(config)
    config?.let {
      persistence.save(it)
      // The stored variant is sent with the next fetch.
      variantStore.variant = it.variant
      scheduleConfigRefresh(it)
    }
    log("setConfig - Exit")
  }

  private fun setConfigValue(config: InventoryConfig?) {
    mainConfig = config
    // A null config or a missing transformation gives a null transformedConfig.
    transformedConfig = config?.let { configTransformation?.invoke(it) }

    val configTag =
      when {
        overriddingConfig != null -> "overrideConfig"
        transformedConfig != null -> "transformedConfig"
        else -> "mainConfig"
      }
    logV("Setting config: $configTag ${overriddingConfig ?: transformedConfig ?: mainConfig}")
    _a11Config.value = overriddingConfig ?: transformedConfig ?: mainConfig
  }

  private fun scheduleConfigRefresh(config: InventoryConfig) {
    val lastFetchedAt = config.lastFetchedAt
    val refreshInterval =
      config.configRefreshInterval ?: DEFAULT_REFRESH_INTERVAL
    // Passing lastFetchedAt lets the schedule be timed relative to the last fetch rather than to
    // this call.
    scheduler.schedulePeriodicRefresh(appContext, lastFetchedAt, refreshInterval)
  }

  private fun observeAndTriggerRefreshOnStart() {
    val lifecycleOwner = ProcessLifecycleOwner.get()
    lifecycleOwner.lifecycle.addObserver(
      object : DefaultLifecycleObserver {
        var refreshJob: Job? = null

        override fun onStart(owner: LifecycleOwner) {
          scheduler.setEnabled(true)

          // Repeated onStart calls while a refresh is still running do not launch a second one.
          if (refreshJob?.isActive == true) return
          refreshJob =
            appScope.launch(ioDispatcher) {
              refreshConfigIfNeeded()
            }
        }

        override fun onStop(owner: LifecycleOwner) {
          // Cancelling and disabling on stop pairs with the re-enable in onStart.
          refreshJob?.cancel()
          scheduler.setEnabled(false)
        }
      }
    )
  }

  private fun log(log: String) {
    Timber.internal("conf").d("[ConfigService] $log")
  }

  private fun logV(log: String) = Timber.internal("conf").v("[ConfigService] $log")

  companion object {
    val DEFAULT_RETRY_BACKOFF_INTERVAL: Duration = 5.toDuration(DurationUnit.SECONDS)
    val DEFAULT_REFRESH_INTERVAL: Duration = 1.toDuration(DurationUnit.HOURS)

    // One hour, 3,600,000 ms, the same span as DEFAULT_REFRESH_INTERVAL.
    const val CONFIG_EXPIRATION_MS = 1 * 60 * 60 * 1000L
  }
}
