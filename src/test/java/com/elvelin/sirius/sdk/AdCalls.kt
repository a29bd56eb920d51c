package com.elvelin.sirius.sdk

import com.elvelin.sirius.api.AdInfo
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.SECONDS

/** The calls an ad listener got, each as its name and arguments. */
internal class AdCalls : CopyOnWriteArrayList<Pair<String, List<Any?>>>() {
    fun <T> probe(type: Class<T>): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { p, m, a ->
            when (m.name) {
                "toString" -> "probe"
                "hashCode" -> 0
                "equals" -> p === a[0]
                else -> null.also { add(m.name to a.toList()) }
            }
        },
    )

    /** Runs the looper until [name] was called [times] times, then 1 s more to catch extra calls; the names so far. */
    fun await(name: String, times: Int = 1): List<String> {
        CoreJobKit.idleUntil { count { it.first == name } >= times }
        ShadowLooper.idleMainLooper(1, SECONDS)
        return map { it.first }
    }

    fun args(name: String) = last { it.first == name }.second

    fun info(name: String) = args(name)[0] as AdInfo
}
