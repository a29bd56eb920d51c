package com.elvelin.example

import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the example app under Robolectric and runs its main looper for a few seconds, so that every
 * load and show completes and its callbacks print. Not a test (surefire's default pattern skips it):
 * `mvn -B -q test -Dtest=ExampleAppRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleAppRun {
    @Test
    fun run() {
        Robolectric.buildActivity(ExampleActivity::class.java).setup()
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
