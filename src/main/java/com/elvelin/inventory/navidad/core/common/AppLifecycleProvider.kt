package com.elvelin.inventory.navidad.core.common

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The app process's lifecycle: whether the app is in the foreground (STARTED).
 */
internal interface AppLifecycleProvider {
    /** True while the process lifecycle is at least STARTED. */
    val isStarted: Boolean

    /** Returns at once when [isStarted], else suspends until the process reaches STARTED. */
    suspend fun awaitStarted()
}

/**
 * [AppLifecycleProvider] over [ProcessLifecycleOwner]; observers are added and removed on the main thread.
 */
internal class AppLifecycleProviderImpl : AppLifecycleProvider {
    private val lifecycle: Lifecycle
        get() = ProcessLifecycleOwner.get().lifecycle

    override val isStarted: Boolean
        get() = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    override suspend fun awaitStarted() {
        if (isStarted) return
        withContext(Dispatchers.Main) {
            if (isStarted) return@withContext
            val lifecycle = lifecycle
            suspendCancellableCoroutine { cont ->
                val observer = object : LifecycleEventObserver {
                    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                        if (event == Lifecycle.Event.ON_START && cont.isActive) {
                            lifecycle.removeObserver(this)
                            cont.resume(Unit)
                        }
                    }
                }
                lifecycle.addObserver(observer)
                // Cancellation may come from any thread; the removal goes to the main thread.
                cont.invokeOnCancellation {
                    Handler(Looper.getMainLooper()).post { lifecycle.removeObserver(observer) }
                }
            }
        }
    }
}
