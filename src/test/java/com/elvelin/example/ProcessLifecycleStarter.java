package com.elvelin.example;

import android.content.Context;

import androidx.lifecycle.LifecycleDispatcher;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Does what androidx.startup does from an app's merged manifest on a device: Robolectric reads no
 * merged manifest, so without this the process lifecycle never leaves INITIALIZED. Java, because
 * the process owner's initialiser is internal to its Kotlin module.
 */
final class ProcessLifecycleStarter {
    private ProcessLifecycleStarter() {
    }

    static void start(Context context) {
        LifecycleDispatcher.init(context);
        ProcessLifecycleOwner.init$lifecycle_process_release(context);
    }
}
