/*
 * Checks MainActivity's start-up state and the generated view binding for its layout. The first
 * test launches the activity with the package's launch intent and inspects window insets, both
 * WebViews' pages, settings and clients, and the permission request; the second builds a layout by
 * hand to see how binding reports a missing view.
 */
package com.jaldabex

import android.Manifest
import android.view.WindowInsetsController
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.elderel.app.R
import com.elderel.app.databinding.PushactBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun appStartsAndMainScreenLoadsBothPages() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates the Application the manifest names, so this checks that the manifest
        // points at AppGGstand.
        assertTrue(app is AppGGstand)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        assertEquals(
            WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
            activity.window.insetsController!!.systemBarsBehavior)
        val web1 = activity.binding.web1
        val web2 = activity.binding.web2
        // web1 starts on url_main and web2 on url_menu, both read from string resources.
        assertEquals(app.getString(R.string.url_main), shadowOf(web1).lastLoadedUrl)
        assertEquals(app.getString(R.string.url_menu), shadowOf(web2).lastLoadedUrl)
        // Both WebViews must share one configuration: scripts and pop-up windows on, file and
        // content access off, autoplay allowed, mixed content refused, and a user agent naming
        // Pixel 6 Pro.
        for (web in listOf(web1, web2)) {
            val settings = web.settings
            assertTrue(settings.javaScriptEnabled)
            assertTrue(settings.javaScriptCanOpenWindowsAutomatically)
            assertTrue(settings.domStorageEnabled)
            assertTrue(settings.supportMultipleWindows())
            assertFalse(settings.allowFileAccess)
            assertFalse(settings.allowContentAccess)
            assertFalse(settings.mediaPlaybackRequiresUserGesture)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.mixedContentMode)
            assertTrue(settings.userAgentString.contains("Pixel 6 Pro"))
            assertTrue(shadowOf(web).webViewClient != null && shadowOf(web).webChromeClient != null)
        }
        // Notification permission is requested at start with request code 2.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(2, request.requestCode)
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
    }

    @Test
    fun bindingNamesTheViewThatALayoutLacks() {
        val app = RuntimeEnvironment.getApplication()
        val root = ConstraintLayout(app)
        root.addView(Guideline(app).apply { id = R.id.guideline })
        root.addView(WebView(app).apply { id = R.id.web_1 })
        // The root holds the guideline and web_1 but not web_2, so bind throws a
        // NullPointerException whose message names the missing id in full.
        val error = assertThrows(NullPointerException::class.java) { PushactBinding.bind(root) }
        assertEquals("Missing required view with ID: com.elderel.app:id/web_2", error.message)
    }
}
