package com.galronix.sc.app

import android.os.Environment
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.nio.file.Paths

/**
 * The phone's shared storage, mounted before the App starts as on a phone (Robolectric's starts
 * removed with no volume, which sends the app's Documents paths to the host's root): one folder
 * for the whole run, target/sdcard, so what the app writes there outlasts each test as it
 * outlasts a process on a phone.
 */
class DeviceStorage : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val root = Paths.get("target", "sdcard").toAbsolutePath()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowEnvironment.setExternalStorageDirectory(root)
        ShadowEnvironment.setExternalStoragePublicDirectory(root)
        // The user's volume, which Environment.isExternalStorageManager() asks about
        ReflectionHelpers.getStaticField<MutableList<File>>(ShadowEnvironment::class.java, "externalDirs").add(root.toFile())
    }
}
