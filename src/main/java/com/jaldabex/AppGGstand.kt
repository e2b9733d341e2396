package com.jaldabex

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.util.Log
import com.elderel.app.R
import com.google.firebase.FirebaseApp
import com.onesignal.OneSignal
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class AppGGstand : Application() {

    override fun onCreate() {
        super.onCreate()
        // Firebase is started before the other SDKs so it is ready when they run.
        FirebaseApp.initializeApp(this)

        initializeMetric()
        initializeOneSignal()
    }

    private fun initializeMetric() {
        // Creating an extended library configuration.
        val config = YandexMetricaConfig.newConfigBuilder("00000000-0000-0000-0000-000000000000")
            .build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Enabling automatic activity transitions
        YandexMetrica.enableActivityAutoTracking(this)
    }

    private fun initializeOneSignal() {
        // The context is set before the app ID and handler are registered.
        OneSignal.initWithContext(this)

        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
        OneSignal.setNotificationOpenedHandler { result ->
            // Handle action on notification opened
            val data = result.notification

            // Retrieve custom data from the notification
            val customUrl = data.launchURL
            // A notification with no launch URL falls back to the app's main URL, so the handler
            // always opens GgPsuhWeb with some address.
            val url = customUrl ?: resources.getString(R.string.url_main)

                val intent = Intent(applicationContext, GgPsuhWeb::class.java).apply {
                putExtra("url", url) // Pass it via Intent
                putExtra("youtubeop", 1) // Pass it via Intent
                // The handler runs from the Application context, not an activity, so starting an
                // activity needs a new task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
                // Create a PendingIntent
                val pendingIntent = PendingIntent.getActivity(
                    applicationContext,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE // Flag for API 23+
                )

                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, so
                // each tap carries the extras of its own notification.
                try {
                    // Trigger the PendingIntent
                    pendingIntent.send()
                } catch (e: PendingIntent.CanceledException) {
                    // Handle the case where the PendingIntent was cancelled
                    Log.e("NotificationHandler", "Failed to send PendingIntent", e)
                }

        }
    }
    companion object

}
