package com.elvelin.sirius.sdk

import com.elvelin.sirius.api.Logger
import com.elvelin.sirius.sdk.CoreJobKit.app
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * J6: added loggers get every SDK log line, once per add, none once removed as often as added;
 * J7: the debug menu reports the missing debug artifact; J4: the user id goes into telemetry as `pps`.
 */
@RunWith(RobolectricTestRunner::class)
class A11LoggerTest {
    private val twice = CopyOnWriteArrayList<String>()
    private val once = CopyOnWriteArrayList<String>()
    private val twiceLogger = Logger { _, msg -> twice += msg }
    private val missingDebug = "Could not find A11DebugActivity. Did you include a11-sdk-debug dependency?"

    /** The `pps` of the telemetry payload of [event], logged while no host is set. */
    private fun pps(event: String) = once.map { it.substringAfter("[Telemetry] no host, not sent: ", "") }
        .filter { it.isNotEmpty() }.map(::JSONObject).last { it.getString("eventName") == event }.getString("pps")

    @Test
    fun loggersGetLinesAndTelemetryCarriesUserId() {
        A11.addLogger(twiceLogger)
        A11.addLogger(twiceLogger)
        A11.addLogger { _, msg -> once += msg }
        A11.publisherProvidedSignals.setUserId("user-1")
        A11.init(app, "key", CoreJobKit.config)
        assertEquals(1, once.count { it == "init(appKey=key, staticConfig)" })
        assertEquals(2, twice.count { it == "init(appKey=key, staticConfig)" })
        assertEquals("user-1", pps("sdk-init"))

        A11.publisherProvidedSignals.setUserId("user-2")
        CoreJobKit.load("example-interstitial")
        assertEquals("user-2", pps("api-ad-load"))

        A11.removeLogger(twiceLogger)
        A11.launchDebugMenu(CoreJobKit.activity())
        assertEquals(1, twice.count { it == missingDebug })
        assertEquals(1, once.count { it == missingDebug })
        A11.removeLogger(twiceLogger)
        A11.launchDebugMenu(CoreJobKit.activity())
        assertEquals(1, twice.count { it == missingDebug })
        assertEquals(2, once.count { it == missingDebug })

        // A logger that removes itself while a line is handed out leaves the others their lines.
        A11.addLogger(object : Logger {
            var lines = 0
            override fun log(priority: Int, msg: String) { if (lines++ == 0) A11.removeLogger(this) }
        })
        A11.launchDebugMenu(CoreJobKit.activity())
        assertEquals(3, once.count { it == missingDebug })
    }
}
