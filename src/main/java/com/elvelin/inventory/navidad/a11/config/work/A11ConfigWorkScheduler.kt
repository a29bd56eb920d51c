package com.elvelin.inventory.navidad.a11.config.work

import android.content.Context
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import javax.inject.Provider
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Background config refreshes, as coroutines in the app scope: one periodic refresh and one
 * one-shot retry, each replaced by the next call that schedules its kind. Due work runs
 * [A11ConfigService.refreshOnce] only while enabled (the process is started); work that falls due
 * while disabled waits until it is enabled again.
 *
 * The service is reached through a [Provider] because the service itself holds this scheduler.
 */
class A11ConfigWorkScheduler internal constructor(
    private val configService: Provider<A11ConfigService>,
    private val appScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher,
) {
    private val enabled = MutableStateFlow(false)
    private var periodicJob: Job? = null
    private var retryJob: Job? = null

    /** Lets due work run ([enabled] true) or holds it back until enabled again. */
    fun setEnabled(enabled: Boolean) {
        this.enabled.value = enabled
    }

    /** Cancels the periodic refresh and any pending retry. */
    @Synchronized
    fun cancelAllWorkers() {
        periodicJob?.cancel()
        retryJob?.cancel()
        periodicJob = null
        retryJob = null
    }

    /** Replaces any pending retry with one refresh after [delay]. */
    @Synchronized
    fun scheduleImmediateRefresh(context: Context, delay: Duration) {
        log("retry in $delay")
        retryJob?.cancel()
        retryJob = appScope.launch(ioDispatcher) {
            delay(delay)
            refreshWhenEnabled()
        }
    }

    /**
     * Replaces the periodic refresh with one first due at [lastFetchedAt] + [refreshInterval]
     * (at once when that has passed) and then every [refreshInterval].
     */
    @Synchronized
    fun schedulePeriodicRefresh(context: Context, lastFetchedAt: Long, refreshInterval: Duration) {
        val intervalMs = refreshInterval.inWholeMilliseconds
        log("periodic refresh every $refreshInterval, first at ${lastFetchedAt + intervalMs}")
        periodicJob?.cancel()
        periodicJob = appScope.launch(ioDispatcher) {
            var dueAt = lastFetchedAt + intervalMs
            while (true) {
                delay((dueAt - System.currentTimeMillis()).coerceAtLeast(0L))
                refreshWhenEnabled()
                dueAt = System.currentTimeMillis() + intervalMs
            }
        }
    }

    private suspend fun refreshWhenEnabled() {
        enabled.first { it }
        try {
            configService.get().refreshOnce()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            log("refresh failed: $e")
        }
    }

    private fun log(message: String) = Timber.internal("conf").d("[ConfigWork] $message")
}
