/*
 * Implements the A11Api entry point by passing ad creation and service access to an O7AdsNavidad
 * instance, and gates all of it behind a one-time init. Settings made before init are buffered in
 * a PreInitStorage. Once init succeeds they are replayed into the privacy, publisher-signal and
 * development-mode services and then cleared. After init, most setters go straight to those
 * services, while test ads and child-directed are accepted only before init. Most public methods
 * synchronize on one shared lock, so the init flag and the buffer always change together.
 * Registered Logger callbacks receive Timber output through a single tree that is planted only
 * while at least one logger is registered.
 */
package com.elvelin.inventory.navidad

import android.app.Activity
import android.app.Application
import android.content.Context
import com.elvelin.felis.base.logger.ClientTree
import com.elvelin.felis.base.logger.client
import com.elvelin.felis.base.logger.internal
import com.elvelin.felis.core.FelisCore
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.felis.errorreporting.FelisErrorReporting
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.sirius.api.A11Api
import com.elvelin.sirius.api.BannerAd
import com.elvelin.sirius.api.InterstitialAd
import com.elvelin.sirius.api.Logger
import com.elvelin.sirius.api.MrecAd
import com.elvelin.sirius.api.Privacy
import com.elvelin.sirius.api.PublisherProvidedSignals
import com.elvelin.sirius.api.RewardedAd
import com.elvelin.sirius.api.UserConsent
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Actual implementation of A11 SDK of the API surface
 *
 */
class A11Runtime(
    private val o7AdsNavidad: O7AdsNavidad = O7AdsNavidad(),
) : A11Api {
    /**
     * Becomes true only at the end of initInternal and is never reset. It is read and written
     * under lock, so at most one init call can ever complete.
     */
    private var isInitialized = false

    // Copy-on-write, so handing out a line never races a logger being added or removed.
    private val loggers = CopyOnWriteArrayList<Logger>()
    /**
     * Lazy, so the same ClientTree instance is used by both Timber.plant and Timber.uproot. Uproot
     * has to be given the exact tree that was planted.
     */
    private val apiLoggerTree: ClientTree by lazy {
        ClientTree(
            log = { priority, message ->
                loggers.forEach {
                    it.log(priority = priority, msg = message)
                }
            },
        )
    }

    private val lock = Any()
    /**
     * A null field means "not set", and such fields are skipped when the buffer is replayed after
     * init.
     */
    private val preInitStore = PreInitStorage()

    /**
     * Both early returns leave isInitialized false. A later init call with valid input can
     * therefore still succeed.
     */
    override fun init(
        application: Application,
        appKey: String,
        hostUrls: List<String>,
    ) = synchronized(lock) {
        log("init(appKey=$appKey, hostUrls=$hostUrls)")

        if (isInitialized) {
            logAlreadyInitialized()
            return
        }

        if (hostUrls.isEmpty()) {
            Timber.client("init")
                .e("init() failed: hostUrls is empty! Please provide at least one url.")
            return
        }

        initCore(application = application)

        // setUrls splits the input into accepted and rejected lists, and each rejected URL gets
        // its own error log. Init continues even when none are accepted. For example, with one
        // HTTPS URL and one plain HTTP URL, one error is logged and init proceeds with the single
        // accepted URL.
        val result = HostProvider.setUrls(hostUrls)
        result.rejected.forEach { rejectedUrl ->
            Timber.client("init").e(
                "init(): invalid host URL ignored: '$rejectedUrl'. " +
                    "URLs must be valid HTTPS URLs.",
            )
        }
        if (result.accepted.isEmpty()) {
            Timber.client("init").e(
                "init(): no valid host URLs provided! All URLs were rejected. " +
                    "URLs must be valid HTTPS URLs. " +
                    "Ad loads will fail with LoadError.INVALID_HOST_URL until a valid host URL is configured.",
            )
        }

        // A null staticConfig tells O7AdsNavidad to work from the configured hosts rather than
        // from an inline config.
        initInternal(
            application = application,
            appKey = appKey,
            staticConfig = null,
        )
    }

    /**
     * Static-config variant of init. It never touches HostProvider and fails early only on an
     * empty config string.
     */
    override fun init(
        application: Application,
        appKey: String,
        staticConfig: String,
    ) = synchronized(lock) {
        log("init(appKey=$appKey, staticConfig)")

        if (isInitialized) {
            logAlreadyInitialized()
            return
        }

        if (staticConfig.isEmpty()) {
            Timber.client("init").e("init() failed: staticConfig is empty! Please provide a valid config JSON.")
            return
        }

        initCore(application = application)

        initInternal(
            application = application,
            appKey = appKey,
            staticConfig = staticConfig,
        )
    }

    /**
     * Error reporting is loaded first, so that the breadcrumbs written around FelisCore
     * initialization have somewhere to go.
     */
    private fun initCore(application: Application) {
        initErrorReporting(context = application.applicationContext)
        initFelisCore(context = application.applicationContext)
    }

    /**
     * Order matters here. O7AdsNavidad.init must run before the replay, because the replay reads
     * appServices from it. isChildDirected is consumed only at this point, and the debug hook runs
     * after the flag is set.
     */
    private fun initInternal(
        application: Application,
        appKey: String,
        staticConfig: String?,
    ) {
        o7AdsNavidad.init(
            appContext = application.applicationContext,
            appKey = appKey,
            isChildDirected = preInitStore.isChildDirected,
            staticConfig = staticConfig,
        )

        applyOtherPreInitStoreContent()

        o7AdsNavidad.telemetryService.onSdkInit()

        // Every caller holds lock here, so no setter can see the flag flip between the replay and
        // this assignment.
        isInitialized = true

        initA11DebugIfPresent(context = application.applicationContext)
    }

    private fun logAlreadyInitialized() {
        Timber.client("init")
            .e("init() ignored: already initialized. First init() call wins; subsequent calls are no-ops.")
    }

    /**
     * The tree is planted when the list size reaches one after the add. CopyOnWriteArrayList keeps
     * duplicates, so adding the same logger twice makes the size 2 and delivers each message to it
     * twice.
     */
    @Synchronized
    override fun addLogger(logger: Logger) {
        log("addLogger(logger=$logger)")

        loggers.add(logger)

        if (loggers.size == 1) {
            Timber.plant(apiLoggerTree)
        }
    }

    /**
     * The first matching occurrence is removed, and the tree is uprooted once the list is empty.
     */
    @Synchronized
    override fun removeLogger(logger: Logger) {
        log("removeLogger(logger=$logger)")

        loggers.remove(logger)

        if (loggers.isEmpty()) {
            Timber.uproot(apiLoggerTree)
        }
    }

    /**
     * This call is not gated on init and takes no lock. It relies only on the debug module being
     * present.
     */
    override fun launchDebugMenu(activity: Activity) {
        log("launchDebugMenu()")
        launchA11DebugToolsActivityIfPresent(activity = activity)
    }

    private fun privacyService(): A11PrivacyService = o7AdsNavidad.appServices.privacyService

    private fun developmentModeService(): A11DevelopmentModeService = o7AdsNavidad.appServices.developmentModeService

    private fun publisherProvidedSignalsContext(): A11PublisherProvidedSignalsContext = o7AdsNavidad.appServices.publisherProvidedSignalsContext

    /**
     * Each buffered value that is non-null is forwarded to its service. A value set twice before
     * init is replayed only in its last form.
     */
    private fun applyOtherPreInitStoreContent() {
        val privacyService = privacyService()
        val publisherProvidedSignalsContext = publisherProvidedSignalsContext()
        val developmentModeService = developmentModeService()

        if (preInitStore.userConsent != null) {
            privacyService.setUserConsent(preInitStore.userConsent!!)
        }
        if (preInitStore.doNotSell != null) {
            privacyService.setDoNotSell(preInitStore.doNotSell!!)
        }
        if (preInitStore.userId != null) {
            publisherProvidedSignalsContext.setUserId(preInitStore.userId!!)
        }
        if (preInitStore.installedApps != null) {
            publisherProvidedSignalsContext.setInstalledApps(preInitStore.installedApps!!)
        }
        if (preInitStore.isPaidUser != null) {
            publisherProvidedSignalsContext.setPaidUser(preInitStore.isPaidUser!!)
        }
        if (preInitStore.testAds != null) {
            developmentModeService.setTestAds(preInitStore.testAds!!)
        }
        if (preInitStore.devMode != null) {
            developmentModeService.setDevMode(preInitStore.devMode!!)
        }

        // Clearing also drops isChildDirected, which O7AdsNavidad.init has already consumed. The
        // buffer is empty from here on, because later setters bypass it.
        preInitStore.clear()
    }

    /**
     * Reflection reads the static INSTANCE field of a Kotlin object and invokes its init(Context)
     * method. runCatching catches every failure. A missing class is ignored silently. Any other
     * failure is logged internally, such as a missing method or an exception thrown inside init,
     * which arrives wrapped in InvocationTargetException.
     */
    private fun initA11DebugIfPresent(context: Context) {
        runCatching {
            val a11DebugClass =
                Class.forName("com.elvelin.sirius.sdk.A11Debug")
            val a11DebugInstanceField = a11DebugClass.getField("INSTANCE")
            val a11DebugInstance = a11DebugInstanceField.get(null)
            val initMethod = a11DebugClass.getMethod("init", Context::class.java)
            initMethod.invoke(a11DebugInstance, context)
        }.onFailure { exception ->
            if (exception is ClassNotFoundException) {
                // A11Debug is optional; nothing to do when it is absent.
            } else {
                Timber.internal("init").e(exception, "Could not init A11Debug!")
            }
        }
    }

    /**
     * This uses the same reflective lookup as initA11DebugIfPresent. Here, though, a missing class
     * is reported to the client log, because the caller explicitly asked for the menu.
     */
    private fun launchA11DebugToolsActivityIfPresent(activity: Activity) {
        runCatching {
            val a11DebugClass =
                Class.forName("com.elvelin.sirius.sdk.A11Debug")
            val a11DebugInstanceField = a11DebugClass.getField("INSTANCE")
            val a11DebugInstance = a11DebugInstanceField.get(null)
            val launchDebugActivityMethod =
                a11DebugClass.getMethod("launchDebugActivity", Activity::class.java)
            launchDebugActivityMethod.invoke(a11DebugInstance, activity)
        }.onFailure { exception ->
            if (exception is ClassNotFoundException) {
                Timber.client("debug")
                    .e("Could not find A11DebugActivity. Did you include a11-sdk-debug dependency?")
            } else {
                Timber.internal("debug").e(exception, "Could not launch A11DebugActivity!")
            }
        }
    }

    private fun initErrorReporting(context: Context) {
        FelisErrorReporting.load(context)
    }

    /**
     * The start and end breadcrumbs bracket FelisCore.initialize. A crash during initialization
     * leaves a start breadcrumb with no matching end.
     */
    private fun initFelisCore(context: Context) {
        FelisErrorReporting.reportBreadcrumb(
            category = "init",
            message = "start",
        )
        FelisCore.initialize(context)
        FelisErrorReporting.reportBreadcrumb(
            category = "init",
            message = "end",
        )
    }

    /**
     * Every public API call is logged at debug level under the "api-call" tag.
     */
    private fun log(message: String) {
        Timber.client("api-call").d(message)
    }

    /**
     * The value is only buffered here and takes effect through the replay during init. After init
     * the call is logged as an error and ignored.
     */
    override fun setTestAds(enabled: Boolean) =
        synchronized(lock) {
            log("setTestAds(enabled=$enabled)")

            if (isInitialized) {
                Timber.client("init")
                    .e("setTestAds($enabled) ignored: This must be set before .init() call.")
            } else {
                preInitStore.testAds = enabled
            }
        }

    /**
     * Ad getters do not buffer anything. Before init they throw IllegalStateException instead of
     * queuing the request.
     */
    override fun getInterstitialAd(adUnitId: String): InterstitialAd {
        synchronized(lock) {
            log("getInterstitialAd(adUnitId=$adUnitId)")

            if (!isInitialized) {
                throw IllegalStateException("A11 is not initialized!")
            }

            return o7AdsNavidad.getInterstitial(adUnitId)
        }
    }

    override fun getRewardedAd(adUnitId: String): RewardedAd {
        synchronized(lock) {
            log("getRewardedAd(adUnitId=$adUnitId)")

            if (!isInitialized) {
                throw IllegalStateException("A11 is not initialized!")
            }

            return o7AdsNavidad.getRewarded(adUnitId)
        }
    }

    override fun getBannerAd(adUnitId: String): BannerAd {
        synchronized(lock) {
            log("getBannerAd(adUnitId=$adUnitId)")

            if (!isInitialized) {
                throw IllegalStateException("A11 is not initialized!")
            }

            return o7AdsNavidad.getBanner(adUnitId)
        }
    }

    override fun getMrecAd(adUnitId: String): MrecAd {
        synchronized(lock){
            log("getMrecAd(adUnitId=$adUnitId)")

            if (!isInitialized) {
                throw IllegalStateException("A11 is not initialized!")
            }

            return o7AdsNavidad.getMrec(adUnitId)
        }
    }

    /**
     * Before init, each call overwrites the buffered value. For example, setDoNotSell(true)
     * followed by setDoNotSell(false) replays only false.
     */
    override val privacy: Privacy = object : Privacy {
        override fun setUserConsent(userConsent: UserConsent) = synchronized(lock) {
            log("setUserConsent($userConsent)")

            if (isInitialized) {
                privacyService().setUserConsent(userConsent)
            } else {
                preInitStore.userConsent = userConsent
            }
        }

        override fun setDoNotSell(doNotSell: Boolean) = synchronized(lock) {
            log("setDoNotSell($doNotSell)")

            if (isInitialized) {
                privacyService().setDoNotSell(doNotSell)
            } else {
                preInitStore.doNotSell = doNotSell
            }
        }

        // Child-directed is passed into O7AdsNavidad.init itself and has no post-init setter, so
        // calls made after init are rejected.
        override fun setChildDirected(isChildDirected: Boolean) = synchronized(lock) {
            log("setChildDirected($isChildDirected)")

            if (isInitialized) {
                Timber.client("init")
                    .e("isChildDirected can only be set before init()")
            } else {
                preInitStore.isChildDirected = isChildDirected
            }
        }
    }

    /**
     * Nullable arguments interact with the buffer's use of null as "unset". For example,
     * setUserId("a") then setUserId(null) before init leaves userId null, so setUserId is never
     * called during the replay.
     */
    override val publisherProvidedSignals: PublisherProvidedSignals = object : PublisherProvidedSignals {
        override fun setPaidUser(isPaidUser: Boolean?) = synchronized(lock) {
            log("setPaidUser($isPaidUser)")

            if (isInitialized) {
                publisherProvidedSignalsContext().setPaidUser(isPaidUser)
            } else {
                preInitStore.isPaidUser = isPaidUser
            }
        }

        override fun setInstalledApps(installedApps: List<String>?) = synchronized(lock) {
            log("setInstalledApps($installedApps)")

            if (isInitialized) {
                publisherProvidedSignalsContext().setInstalledApps(installedApps)
            } else {
                preInitStore.installedApps = installedApps
            }
        }

        override fun setUserId(userId: String?) = synchronized(lock) {
            log("setUserId($userId)")

            if (isInitialized) {
                publisherProvidedSignalsContext().setUserId(userId)
            } else {
                preInitStore.userId = userId
            }
        }
    }

    /**
     * Lives inside the runtime and is touched only while lock is held. It is emptied by clear()
     * after the replay.
     */
    private class PreInitStorage {
        var isChildDirected: Boolean? = null
        var userConsent: UserConsent? = null
        var doNotSell: Boolean? = null
        var userId: String? = null
        var installedApps: List<String>? = null
        var isPaidUser: Boolean? = null
        var testAds: Boolean? = null
        var devMode: Boolean? = null

        fun clear() {
            isChildDirected = null
            userConsent = null
            doNotSell = null
            userId = null
            installedApps = null
            isPaidUser = null
            testAds = null
            devMode = null
        }
    }
}
