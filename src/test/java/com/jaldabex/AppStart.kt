package com.jaldabex

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command (`mvn -q test -Dtest=AppStart`), not a test: Robolectric creates the
 * manifest's Application, then this starts the activity that the launcher intent names, as Android
 * would, and prints what its screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! ends the run if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<MainActivity>
        // setup() runs create through resume, so onCreate's page loads are recorded.
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        println("application: ${app.javaClass.name}")
        println("activity: ${activity.javaClass.name}")
        println("web1 (page): ${shadowOf(activity.binding.web1).lastLoadedUrl}")
        println("web2 (menu): ${shadowOf(activity.binding.web2).lastLoadedUrl}")
    }
}
