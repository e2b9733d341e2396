/*
 * Checks how MainActivity routes navigation from its web views: which URLs web1 keeps loading
 * itself, which it loads with loadUrl, and which handleNonHttpUrls turns into a started activity.
 * Each test builds a fresh activity and reads the results through Robolectric shadows: the last
 * URL a WebView loaded, the next activity the application started, and the latest toast.
 * nextStarted pops one started intent per call, so assertions see intents in start order.
 */
package com.jaldabex

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** A navigation request, as WebView hands it to shouldOverrideUrlLoading. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    // Reported as a main-frame, user-tapped, non-redirect GET with no headers, the shape of an
    // ordinary link click.
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web1 = activity.binding.web1

    /**
     * Runs after activity is set up, so any intent started during setup is dropped and nextStarted
     * returns only what a test itself causes.
     */
    init {
        shadowOf(app).clearNextStartedActivities()
    }

    private fun nextStarted() = shadowOf(app).nextStartedActivity

    @Test
    fun web1KeepsSignInPagesLoadsOtherPagesAndHandsOffTheRest() {
        val client = shadowOf(web1).webViewClient
        // The same cases run through both overloads, the WebResourceRequest one and the deprecated
        // String one, so the two must route alike.
        @Suppress("DEPRECATION")
        val forms = listOf<(String) -> Boolean>(
            { client.shouldOverrideUrlLoading(web1, request(it)) },
            { client.shouldOverrideUrlLoading(web1, it) })
        for (route in forms) {
            for (url in listOf("https://accounts.google.com/signin", "https://id.vk.com/auth", "https://oauth.vk.com/authorize")) {
                // Returning false for these sign-in hosts lets WebView navigate to them itself,
                // inside web1.
                assertFalse(url, route(url))
            }
            // An ordinary https page returns true yet still ends up in web1, which lastLoadedUrl
            // shows was loaded there with loadUrl.
            assertTrue(route("https://example.com/page"))
            assertEquals("https://example.com/page", shadowOf(web1).lastLoadedUrl)
            for (url in listOf("https://m.vk.com/gstandoff", "https://www.youtube.com/watch?v=abc",
                "https://www.instagram.com/a", "tg:resolve?domain=a")) {
                // Social, video and tg: links return true and start an activity whose data is the
                // URL unchanged.
                assertTrue(url, route(url))
                assertEquals(url, nextStarted().dataString)
            }
        }
    }

    @Test
    fun eachLinkIsHandedToAnAppThatCannotBeNamedByThePage() {
        val links = mapOf(
            "tg:resolve?domain=news" to "tg:resolve?domain=news",
            "intent://discord.com/invite/a#Intent;scheme=https;component=com.other/.Main;end" to "https://discord.com/invite/a",
            "snssdk1233://user/profile/1" to "snssdk1233://user/profile/1",
            "intent://qr.vk.com/a#Intent;scheme=vk;end" to "vk://qr.vk.com/a",
            "intent://vk.com/club1#Intent;scheme=vk;end" to "vk://vk.com/club1",
            "market://details?id=com.example" to "market://details?id=com.example",
            "https://example.com/page" to "https://example.com/page",
            "intent://m.youtube.com/watch?v=dQw4w9WgXcQ#Intent;scheme=https;end" to "vnd.youtube:dQw4w9WgXcQ",
            "twitter://user?screen_name=a" to "twitter://user?screen_name=a",
            "instagram://user?username=a" to "instagram://user?username=a",
            "twitch://stream/a" to "twitch://stream/a",
            "mailto:a@example.com" to "mailto:a@example.com")
        for ((url, data) in links) {
            assertTrue(url, activity.handleNonHttpUrls(url))
            val started = nextStarted()
            assertEquals(url, data, started.dataString)
            assertNull(url, started.component)
        }
    }

    @Test
    fun withNoAppInstalledItToastsAndOpensTheLinksFallbackInTheBrowser() {
        // With checkActivities on, startActivity throws ActivityNotFoundException for intents
        // nothing resolves; only a browser for https VIEW intents is registered, so vk: and tg:
        // links find no app.
        shadowOf(app).checkActivities(true)
        val browser = ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })

        val link = "intent://vk.com/club1#Intent;scheme=vk;package=com.vkontakte.android;" +
            "S.browser_fallback_url=https%3A%2F%2Fvk.com%2Fclub1;end"
        assertTrue(activity.handleNonHttpUrls(link))
        assertEquals("Vk не установлен", ShadowToast.getTextOfLatestToast())
        assertEquals("https://vk.com/club1", nextStarted().dataString)

        // tg: has no fallback here, so the call returns false after its toast and starts nothing.
        assertFalse(activity.handleNonHttpUrls("tg:resolve?domain=news"))
        assertEquals("Telegram не установлен", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
    }

    @Test
    fun linksItCannotReadAreNotHandedOff() {
        assertFalse(activity.handleNonHttpUrls("intent://discord.com/a#Intent;Z.key=value;end"))
        assertEquals("Ошибка при обработке ссылки", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        shadowOf(web1).webViewClient.shouldOverrideUrlLoading(web1, request("intent://example.com/a#Intent;Z.key=value;end"))
        assertEquals("Ошибка при обработке ссылки", ShadowToast.getTextOfLatestToast())
        // A YouTube link with no v parameter yields no video id, so nothing is handed off.
        assertFalse(activity.handleNonHttpUrls("intent://m.youtube.com/feed#Intent;scheme=https;end"))
        assertEquals("Не удалось извлечь идентификатор видео", ShadowToast.getTextOfLatestToast())
        assertNull(nextStarted())
    }

    @Test
    fun popUpsFromWeb1LoadInWeb1OrAreHandedOff() {
        // onCreateWindow must put a new WebView into the transport it finds in message.obj; the
        // test then drives that popup's client directly.
        val transport = web1.WebViewTransport()
        val message = Message.obtain(Handler(Looper.getMainLooper())).apply { obj = transport }
        assertTrue(shadowOf(web1).webChromeClient.onCreateWindow(web1, false, true, message))
        val popup = transport.webView!!

        @Suppress("DEPRECATION")
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, "https://example.com/popup"))
        assertEquals("https://example.com/popup", shadowOf(web1).lastLoadedUrl)
        @Suppress("DEPRECATION")
        assertTrue(shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, "tg:resolve?domain=a"))
        assertEquals("tg:resolve?domain=a", nextStarted().dataString)
    }
}
