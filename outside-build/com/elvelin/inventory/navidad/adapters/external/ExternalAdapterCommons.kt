/*
 * Gates ad work on an adapter SDK being initialized. A child-directed adapter is rejected at once;
 * otherwise init runs under a per-network coroutine mutex, so concurrent requests for one network
 * take turns. The adapter's init callback is bridged into a suspending result, and consent it
 * reports is passed to the legislation jurisdiction. After the lock, failure and timeout become
 * SDK_NOT_INITIALIZED load errors on the callback, while Success and Initialized run the supplied
 * action.
 */
package com.elvelin.inventory.navidad.adapters.external

import android.app.Activity
import com.elvelin.inventory.api.adapter.AdProviderProxy
import com.elvelin.inventory.api.adapter.AdProviderProxyCallback
import com.elvelin.inventory.api.adapter.DisableReason
import com.elvelin.inventory.api.adapter.InitStatus
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.core.LegislationData
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.LegislationService
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal object ExternalAdapterCommons {

    /**
     * One mutex per network name, created on first use and never removed; getOrPut on a
     * ConcurrentMap keeps whichever mutex is stored first, so racing callers share it.
     */
    private val locks: ConcurrentHashMap<String, Mutex> by lazy { ConcurrentHashMap() }

    /**
     * This is the basic processor that initializes adapters and executes them.
     * Initialization of the same network is serialized through a per-network mutex.
     *
     * @param onExecute - Method to execute when initialization is a success
     */
    internal suspend fun initializeAndExecute(
        activity: Activity,
        adapter: AdProviderProxy,
        adNetwork: String,
        data: LegislationData,
        legalService: LegislationService,
        callback: AdProviderProxyCallback,
        onExecute: suspend () -> Unit

    ) {

        // Checked before taking the lock, so a child-directed adapter never reaches init and fails
        // through the load-failed path with code 9501.
        if (adapter.disabled == DisableReason.ChildDirected) {
            val message = "Adapter for $adNetwork is not enabled due to privacy reasons."
            initializationFailed(callback, InitStatus.Failure(errorCode = "9501", error = message))
            return
        }

        // The network's mutex is held until init resolves and any post-success delay ends, so a
        // second request for the same network waits and only then makes its own init call.
        val initStatus = locks.getOrPut(adNetwork) { Mutex() }.withLock {
            val status = suspendCancellableCoroutine<InitStatus> { c ->
                logger().debug("SDK_INIT: Check initialization status for network $adNetwork")
                adapter.init(activity = activity,
                             data = data,
                             { initResult ->
                                 if (c.isActive) {
                                     c.resumeWith(Result.success(initResult))
                                 }
                             },
                             { consent ->
                                 logger().debug("SDK_INIT: Privacy for $adNetwork has been set")
                                 // The consent callback is separate from the init result and does
                                 // not resume the suspended call.
                                 legalService.jurisdiction.resolvePrivacy(consent,
                                                                          activity,
                                                                          data)
                             })
            }

            //Get the status
            val message = when (status) {
                is InitStatus.Failure     -> "Failure - (adapter will need to initialize again)"
                is InitStatus.TimedOut    -> "TimedOut - (adapter timed out, adapter will need to initialize again)"
                is InitStatus.Initialized -> "Initialized - (adapter was already initialized, sdk did not initialize again)"
                is InitStatus.Success     -> "Success - (adapter successfully initialized)"
            }
            logger().debug("SDK_INIT: Initialization checked - adapter $adapter from $adNetwork finished with resolution - $message")

            //delay if needed
            if (status is InitStatus.Success && status.delayLoad != null) {
                // The delay runs inside the lock, so requests queued for this network also wait it
                // out before their own init.
                status.delayLoad?.let { delay(it) }
            }

            status
        }

        // Runs after the lock is released, so onExecute never holds the network's mutex.
        when (initStatus) {
            is InitStatus.Failure -> {
                logger().debug("SDK_INIT: Network $adNetwork failed to initialize ${initStatus.error}")
                initializationFailed(callback, initStatus)
            }

            is InitStatus.TimedOut -> {
                logger().debug("SDK_INIT: Network $adNetwork failed to initialize - timed out")
                initializationTimedOut(callback)
            }

            is InitStatus.Initialized -> {//here you would execute preload
                logger().debug("SDK_INIT: Network $adNetwork already initialized, did not retry initialization.")
                onExecute.invoke()
            }

            is InitStatus.Success     -> {
                logger().debug("SDK_INIT: Network $adNetwork successfully initialized")
                onExecute.invoke()
            }
        }
    }

    /**
     * Notification that the adapter failed to initialize
     */
    private fun initializationFailed(callback: AdProviderProxyCallback, fail: InitStatus.Failure) {
        // Carries the failure's own text and code, so the child-directed case surfaces as code
        // 9501 with its privacy message.
        callback.adLoadFailed(AdRequestError(code = AdAdapterLoadErrors.SDK_NOT_INITIALIZED,
                                             description = fail.error,
                                             errorCode = fail.errorCode,
                                             null))
    }

    /**
     * Notification that the adapter timed out
     */
    private fun initializationTimedOut(callback: AdProviderProxyCallback) {
        // A timeout status supplies no text or code here, so a fixed description and error code
        // "0" are sent.
        callback.adLoadFailed(AdRequestError(code = AdAdapterLoadErrors.SDK_NOT_INITIALIZED,
                                             description = "Initialization timed out",
                                             errorCode = "0",
                                             null))
    }
}
