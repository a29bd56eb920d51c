package com.elvelin.example

import android.app.Application

/**
 * The example app's Application, named in robolectric.properties: on a device the app's start-up
 * starts the process lifecycle, which the SDK waits on before it loads ads; here it does it itself.
 */
class ExampleApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ProcessLifecycleStarter.start(this)
    }
}
