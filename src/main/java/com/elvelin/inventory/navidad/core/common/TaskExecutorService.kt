package com.elvelin.inventory.navidad.core.common

import android.os.Handler
import android.os.Looper
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Runs SDK work on the main thread.
 */
interface TaskExecutorService {
    /** Main-dispatcher scope for adapter work; one failed job does not cancel the others. */
    val scope: CoroutineScope

    /** Posts [task] to the main looper; it never runs inline, even when called on main. */
    fun executeTaskOnMainThread(task: () -> Unit)
}

/** [TaskExecutorService] over the main looper. */
internal class TaskExecutorServiceImpl @Inject constructor() : TaskExecutorService {

    private val mainHandler = Handler(Looper.getMainLooper())

    override val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun executeTaskOnMainThread(task: () -> Unit) {
        mainHandler.post(task)
    }
}
