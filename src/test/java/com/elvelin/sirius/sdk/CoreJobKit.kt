package com.elvelin.sirius.sdk

import android.app.Activity
import com.elvelin.sirius.api.InterstitialAdListener
import com.elvelin.sirius.api.RewardedAdListener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.MILLISECONDS

/** What the A11 job tests share: the app, the example config, log capture, listener probes, loads. */
internal object CoreJobKit {
    val app get() = RuntimeEnvironment.getApplication()
    val config get() = javaClass.getResource("/example-config.json")!!.readText()
    val logs = CopyOnWriteArrayList<String>()

    fun activity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    fun captureLogs() = A11.addLogger { _, msg -> logs += msg }

    /** A listener of [type] that records "<callback> <enum argument>" into [events]. */
    fun <T> probe(type: Class<T>, events: MutableList<String>): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { p, m, a ->
            when (m.name) {
                "toString" -> "probe"
                "hashCode" -> 0
                "equals" -> p === a[0]
                else -> null.also { events += listOfNotNull(m.name, a?.lastOrNull() as? Enum<*>).joinToString(" ") }
            }
        },
    )

    /** Loads the example unit [id] (rewarded when the id says so) through A11; returns the first callbacks. */
    fun load(id: String): List<String> {
        val events = CopyOnWriteArrayList<String>()
        if ("rewarded" in id) {
            A11.getRewardedAd(id).run { listener = probe(RewardedAdListener::class.java, events); load(activity()) }
        } else {
            A11.getInterstitialAd(id).run { listener = probe(InterstitialAdListener::class.java, events); load(activity()) }
        }
        idleUntil { events.isNotEmpty() }
        return events
    }

    /** A private field of a stand-in: static when [owner] is a Class. */
    fun peek(owner: Any, name: String): Any? {
        val type = owner as? Class<*> ?: owner.javaClass
        return type.getDeclaredField(name).apply { isAccessible = true }.get(owner.takeIf { it !is Class<*> })
    }

    /** Runs the main looper (and lets other threads work) until [done] or about 10 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        repeat(200) {
            if (done()) return true
            ShadowLooper.idleMainLooper(50, MILLISECONDS)
            Thread.sleep(5)
        }
        return done()
    }
}
