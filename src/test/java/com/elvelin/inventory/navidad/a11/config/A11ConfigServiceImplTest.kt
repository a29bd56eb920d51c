package com.elvelin.inventory.navidad.a11.config

import android.app.Activity
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.felis.core.networking.util.AppKeyHolder
import com.elvelin.inventory.api.errors.ConfigCode
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.api.errors.valueOrNull
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceImpl
import com.elvelin.sirius.sdk.BackendStandIn
import com.elvelin.sirius.sdk.CoreJobKit.idleUntil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import timber.log.Timber

/**
 * The config service with its real fetcher, persistence, variant store and scheduler; its work runs on
 * the main looper, so scheduled delays follow Robolectric's clock. Each `service()` is a process start.
 */
@RunWith(RobolectricTestRunner::class)
class A11ConfigServiceImplTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The Job lets stop cancel every coroutine a test launched, so that work does not carry over
     * into the next test.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * This is a getter, so each use builds a new wrapper; the tests read back what the service
     * wrote, which shows that both see the same stored config.
     */
    private val persistence get() = A11ConfigPersistence(PersistenceServiceImpl(app))
    /**
     * Copy-on-write because log calls may come from the IO dispatcher the fetcher is given while
     * the test reads the list.
     */
    private val logs = CopyOnWriteArrayList<String>()

    private fun service(): A11ConfigServiceImpl {
        val store = PersistenceServiceImpl(app)
        lateinit var service: A11ConfigServiceImpl
        // The scheduler gets a lambda rather than the service, because the service needs the
        // scheduler first; the lambda throws if it is invoked before the assignment below.
        val scheduler = A11ConfigWorkScheduler({ service }, scope, Dispatchers.Main)
        service = A11ConfigServiceImpl(
            app, A11ConfigFetcher(NetworkingServiceImpl(), Dispatchers.IO), A11ConfigPersistence(store),
            A11ConfigVariantStore(store), scheduler, scope, Dispatchers.Main,
        )
        return service
    }

    /**
     * Each HTTP request the fetcher makes logs one such line, so this is the attempt count the
     * retry test watches.
     */
    private fun gets() = logs.count { it.startsWith("[ConfigFetcher] GET") }

    @Before
    fun captureLogs() = Timber.plant(object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            logs += message
        }
    })

    @After
    fun stop() = scope.cancel()

    @Test
    fun cacheIsRestoredBeforeTheFetchAndTheFetchedVariantIsAskedForNext() =
        BackendStandIn(mapOf("k" to """{"v":"b","aAV":"main"}""", "k.b" to """{"v":"b","aAV":"variant"}""")).use {
            HostProvider.setUrls(listOf(it.url))
            AppKeyHolder.setAppKey("k")
            persistence.save(InventoryConfig(appVersion = "cached"))
            val service = service()
            service.initialize()
            assertEquals("cached", service.a11Config.value?.appVersion)
            // idleUntil runs the main looper until the body fetched for key k replaces the cached
            // value.
            assertTrue(idleUntil { service.a11Config.value?.appVersion == "main" })
            assertEquals("main", persistence.load()?.appVersion)
            // The second service finds the persisted main config, whose variant is b, so its
            // refresh asks for k.b and gets appVersion variant.
            assertEquals("variant", valueOrNull(runBlocking { service().refreshOnce() })?.appVersion)
        }

    @Test
    fun unknownAppKeyIsAMismatchWithOnlyThePeriodicRefreshScheduled() = BackendStandIn(emptyMap()).use {
        HostProvider.setUrls(listOf(it.url))
        AppKeyHolder.setAppKey("unknown")
        val result = runBlocking { service().getOrFetchConfig() }
        assertEquals(ConfigCode.APP_KEY_MISMATCH, (result as SiriusResult.Failure).error.code)
        assertTrue(logs.any { line -> line.startsWith("[ConfigWork] periodic refresh every 1h") })
        assertTrue(logs.none { line -> line.startsWith("[ConfigWork] retry") })
    }

    @Test
    fun failingHostIsRetriedAfterTheRetryIntervalAndProcessStartRefreshesOnlyAnExpiredConfig() {
        HostProvider.setUrls(listOf(BackendStandIn.deadUrl()))
        Robolectric.buildActivity(Activity::class.java).setup()
        // The config has a 60 s retry interval and a fetch time of now, and the dead host makes
        // every GET fail.
        persistence.save(InventoryConfig(configRetryInterval = 60.seconds, lastFetchedAt = System.currentTimeMillis()))
        service().initialize()
        assertTrue(idleUntil { gets() == 1 })
        // Half the retry interval passes with no second attempt; the second attempt comes only
        // after the full 60 s.
        idleMainLooper(30, SECONDS)
        assertEquals(1, gets())
        idleMainLooper(30, SECONDS)
        assertTrue(idleUntil { gets() == 2 })

        // A lastFetchedAt of 1 ms is long past, so the next process start must refresh; two more
        // GETs are expected on top of the earlier two.
        persistence.save(InventoryConfig(configRetryInterval = 60.seconds, lastFetchedAt = 1))
        service().initialize()
        assertTrue(idleUntil { gets() == 4 })
    }

    @Test
    fun overrideTransformationAndClearPublishAsDocumented() {
        persistence.save(InventoryConfig(appVersion = "cached"))
        val service = service()
        // The JSON string's aAV value replaces the cached appVersion as the base config.
        service.initialize("""{"aAV":"main"}""")
        val published = { service.a11Config.value?.appVersion }
        service.setConfigTransformation { it.copy(appVersion = "transformed") }
        assertEquals("transformed", published())
        service.setConfigOverride(InventoryConfig(appVersion = "override"))
        service.setConfigTransformation(null)
        assertEquals("override", published())
        service.setConfigOverride(null)
        assertEquals("main", published())
        service.setConfigOverride(InventoryConfig(appVersion = "override"))
        // clearCache = false empties the published value but keeps the stored config; the default
        // call removes that too.
        service.clear(clearCache = false)
        assertNull(published())
        assertNotNull(persistence.load())
        service.clear()
        assertNull(persistence.load())
    }
}
