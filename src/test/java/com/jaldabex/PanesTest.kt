/*
 * Checks how MainActivity's two panes behave: web2's links opening in web1, file picking, the back
 * button, and web1's history surviving recreation. PageShadow replaces parts of Robolectric's
 * WebView shadow so work posted to a WebView's handler runs on the main looper, with fixed page
 * height and focused link. controller keeps the activity so a test can recreate it.
 */
package com.jaldabex

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PanesTest.PageShadow::class])
class PanesTest {

    /** Stands in for the web engine: its thread's handler, the page's height and its focused link. */
    @Implements(WebView::class)
    class PageShadow : ShadowWebView() {
        /**
         * Returns a main-looper handler so that anything posted through the WebView runs when the
         * test idles that looper.
         */
        @Implementation
        fun getHandler() = Handler(Looper.getMainLooper())

        @Implementation
        fun getContentHeight() = 1200

        /**
         * Fills the reply message's data with a fixed url, as the engine would for the link under
         * focus.
         */
        @Implementation
        fun requestFocusNodeHref(hrefMsg: Message) = hrefMsg.data.putString("url", "https://example.com/focused")
    }

    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()

    @Test
    fun menuPaneOpensItsLinksInWeb1AndShowsItsBottom() {
        val web1 = activity.binding.web1
        val web2 = activity.binding.web2
        val client = shadowOf(web2).webViewClient
        // A link tapped in web2 is overridden and loaded into web1 instead.
        assertTrue(client.shouldOverrideUrlLoading(web2, request("https://example.com/news")))
        assertEquals("https://example.com/news", shadowOf(web1).lastLoadedUrl)

        // After the menu page finishes, web2 is scrolled to its content height, 1200 here; the
        // scroll only shows after idling, so it is posted rather than done at once.
        client.onPageFinished(web2, "https://example.com/menu")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1200, web2.scrollY)

        // A pop-up request from web2 is answered by loading the focused link's URL in web1.
        assertTrue(shadowOf(web2).webChromeClient.onCreateWindow(web2, false, true, Message.obtain()))
        assertEquals("https://example.com/focused", shadowOf(web1).lastLoadedUrl)
    }

    @Test
    fun fileRequestOpensAnImagePickerAndHandsBackThePickOrNothing() {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val image = Uri.parse("content://media/external/images/media/1")
        for (web in listOf(activity.binding.web1, activity.binding.web2)) {
            var picked: Array<Uri>? = null
            shadowOf(web).webChromeClient.onShowFileChooser(web, ValueCallback { picked = it }, params)
            val pick = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
            assertEquals("image/*", pick.type)
            // An OK result's data URI reaches the page's callback as a one-item array, and the
            // activity then drops its stored callback.
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(image))
            assertArrayEquals(arrayOf(image), picked)
            assertNull(activity.valueCallback)
        }

        var called = false
        val web1 = activity.binding.web1
        shadowOf(web1).webChromeClient.onShowFileChooser(web1, ValueCallback { called = it == null }, params)
        // A cancelled pick with no data still answers the callback, with null, and clears the
        // stored callback.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(called)
        assertNull(activity.valueCallback)
    }

    @Test
    fun backGoesBackInWeb1AndLeavesWhenItHasNoHistory() {
        val web1 = shadowOf(activity.binding.web1)
        // History holds a, b, c with c current, so two presses can go back and a third finds no
        // history left.
        listOf("a", "b", "c").forEach { web1.pushEntryToHistory("https://example.com/$it") }
        activity.doubleBackUrl = "https://example.com/home"
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertEquals(1, web1.goBackInvocations)
        assertEquals("https://example.com/", web1.lastLoadedUrl)

        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertEquals(2, web1.goBackInvocations)
        assertEquals("https://example.com/home", web1.lastLoadedUrl)

        // Two seconds of idle clock clear backPressedRecently; with web1 at its first entry, the
        // next press finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(activity.backPressedRecently)
        @Suppress("DEPRECATION")
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun web1HistoryOutlivesTheActivityBeingRecreated() {
        shadowOf(activity.binding.web1).pushEntryToHistory("https://example.com/a")
        shadowOf(activity.binding.web1).pushEntryToHistory("https://example.com/b")
        val history = { web: WebView -> web.copyBackForwardList().let { list -> (0 until list.size).map { list.getItemAtIndex(it).url } } }
        val before = history(activity.binding.web1)
        controller.recreate()
        assertEquals(before, history(controller.get().binding.web1))
        // Two entries before recreation shows the comparison above is not between two empty lists.
        assertEquals(2, before.size)
    }
}
