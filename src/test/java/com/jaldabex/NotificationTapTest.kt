/*
 * Checks that tapping a OneSignal notification ends in GgPsuhWeb showing the right page. tap
 * builds a notification payload, starts OneSignal's NotificationOpenedReceiver with it, lets
 * posted work run and collects every activity started; the tests then look for the single
 * GgPsuhWeb intent among them.
 */
package com.jaldabex

import android.content.Intent
import android.os.Looper
import com.elderel.app.R
import com.onesignal.NotificationOpenedReceiver
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTapTest {

    private val app = RuntimeEnvironment.getApplication()

    /** Taps a notification the way Android does: it starts OneSignal's exported activity. */
    private fun tap(custom: JSONObject): List<Intent> {
        val payload = JSONObject().put("alert", "Body").put("title", "Title").put("custom", custom)
        val intent = Intent(app, NotificationOpenedReceiver::class.java)
            .putExtra("onesignalData", payload.toString())
            .putExtra("androidNotificationId", 7)
        Robolectric.buildActivity(NotificationOpenedReceiver::class.java, intent).setup()
        // Without idling, work posted to the main looper would not run before the started intents
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Pops started intents until none remain, so the list holds all of them in start order.
        return generateSequence { shadowOf(app).nextStartedActivity }.toList()
    }

    @Test
    fun tapOpensTheLaunchUrlInGgPsuhWeb() {
        val started = tap(JSONObject().put("i", "n-1").put("u", "https://example.com/news"))
        val push = started.single { it.component?.className == GgPsuhWeb::class.java.name }
        assertEquals("https://example.com/news", push.getStringExtra("url"))
        // The intent must also carry NEW_TASK, and no VIEW intent may be started, so the URL is
        // not also opened outside the app.
        assertTrue(push.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(started.none { it.action == Intent.ACTION_VIEW })

        val activity = Robolectric.buildActivity(GgPsuhWeb::class.java, push).setup().get()
        assertEquals("https://example.com/news", shadowOf(activity.binding.web1).lastLoadedUrl)
    }

    @Test
    fun tapWithoutLaunchUrlOpensTheMainPage() {
        val started = tap(JSONObject().put("i", "n-2"))
        val push = started.single { it.component?.className == GgPsuhWeb::class.java.name }
        // With no "u" in the custom data, the url extra falls back to the url_main resource.
        assertEquals(app.getString(R.string.url_main), push.getStringExtra("url"))
    }
}
