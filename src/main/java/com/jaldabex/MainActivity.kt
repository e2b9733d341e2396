/*
 * Runs a full-screen shell of two WebViews. web1 shows the main site from R.string.url_main. web2
 * shows a menu page from R.string.url_menu and sends every link tap and popup request to web1, so
 * taps there change web1, not web2. web1 sorts its navigations by URL: sign-in hosts stay inside,
 * while the listed hosts and non-http schemes go through handleNonHttpUrls, which builds intents
 * with parseExternalIntent and starts other apps or shows a toast. Both views share one upload
 * path: onShowFileChooser stores the page's callback in valueCallback and launches resultLauncher,
 * which answers it and clears the field.
 */
package com.jaldabex

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elderel.app.R
import com.elderel.app.databinding.PushactBinding
import java.net.URISyntaxException
import java.util.regex.Pattern

/**
 * The class is open and its members are public, so a subclass can override or call any of them.
 * The companion object declares nothing.
 */
open class MainActivity : AppCompatActivity() {

    companion object {}

    /**
     * Assigned first thing in onCreate. Reading it earlier throws
     * UninitializedPropertyAccessException, so every helper that touches web1 or web2 must run
     * after that assignment.
     */
    lateinit var binding: PushactBinding
    /**
     * Starts false, so the first back press never loads doubleBackUrl. Only onBackPressed and the
     * delayed reset it posts write this flag.
     */
    var backPressedRecently = false

    /**
     * Order matters here. The layout is set before anything reads binding, settings are applied
     * before setupWebViews attaches clients, and web1's first load comes last so it runs with
     * those settings and clients in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PushactBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Asked on every launch while the permission is not granted. The page loads whether or not
        // the user answers.
        requestNotificationPermission()
        // From API 30 the WindowInsetsController hides both bars. Older versions use the
        // deprecated systemUiVisibility flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Lets content draw under the system bar areas, so hidden bars leave no blank strip.
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // Bars swiped into view show only briefly and hide again by themselves, so this
                // path needs no visibility listener.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // The LAYOUT_ flags keep the layout steady while bars come and go, HIDE_NAVIGATION and
            // FULLSCREEN hide the bars, and IMMERSIVE_STICKY makes swiped-in bars temporary.
            @Suppress("DEPRECATION")
            val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = flags
            val decorView = window.decorView
            // Возвращаем полноэкранный режим, когда системные панели снова показаны
            decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.systemUiVisibility = flags
                }
            }
        }
        // Both configure calls turn on cookies in the process-wide CookieManager, so their order
        // does not change that setting. Third-party cookies are set for each view separately.
        configureWeb2Settings()
        configureWeb1Settings()
        setupWebViews()
        // loadUrl from code does not pass through shouldOverrideUrlLoading, so the start page
        // always loads inside web1, whatever its host.
        binding.web1.loadUrl(resources.getString(R.string.url_main))
        // loadUrl is asynchronous, so the address logged here may not yet be the page just
        // requested.
        Log.d("url1",binding.web1.url.toString())

    }


    /**
     * The request is made only when the permission is not already granted. The request code 2 is
     * the value onRequestPermissionsResult matches.
     */
    fun requestNotificationPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                2
            )
        }
    }

    /**
     * Only a result with request code 2 and a non-empty grant array is read. The array comes back
     * empty when the request is interrupted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2 && grantResults.isNotEmpty()) {
            // Index 0 can be read because the array was checked non-empty, and it matches the
            // single permission that was requested.
            val permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Attaches the clients to both views. web1 keeps its own navigations and creates popups; web2
     * forwards navigations and popup requests to web1.
     */
    fun setupWebViews() {


        binding.web1.apply {
            webViewClient = object : WebViewClient() {
                // Decides where a navigation goes: false lets this WebView load the page itself,
                // and true means it was handled here. Sign-in hosts stay inside the WebView. The
                // listed social and video hosts go to handleNonHttpUrls, other http(s) links
                // reload in place, and every other scheme goes to another app. Most checks are
                // substring tests; x.com is matched by host, as many other hosts end in "x.com".
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // The full URL string is matched as text, so a listed host that appears
                    // anywhere in it, for example inside a query parameter, also satisfies the
                    // contains checks.
                    val url = request.url.toString()
                    // This check comes first, so a sign-in page stays in the WebView even if its
                    // URL also names a host from a later branch.
                    if (url.contains("accounts.google.com")) {
                        // Позволяем загадочным ссылкам открываться внутри WebView
                        return false
                    } else if (url.startsWith("https://m.vk.com/gstandoff")) {
                        // Открываем ссылку через Intent
                        return handleNonHttpUrls(url)
                    } else if (url.startsWith("https://id.vk.com") || url.contains("oauth.vk.com")) {
                        // Позволяем загадочным ссылкам открываться внутри WebView
                        return false
                    } else if (url.contains("youtube.com")||url.contains("youtu.be")) {
                        // Открываем ссылку через Intent
                        return handleNonHttpUrls(url)
                    } else if (url.startsWith("fb://")||url.contains("instagram.com")||Uri.parse(url).host.orEmpty().let { it == "x.com" || it.endsWith(".x.com") }||url.contains("twitch.tv")) {
                        // Открываем ссылку через Intent
                        return handleNonHttpUrls(url)
                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        // Loading the page here and returning true below stops the WebView from
                        // starting the same navigation a second time. The "http" prefix test
                        // already covers "https".
                        view.loadUrl(url)

                    } else {

                        // The boolean from handleNonHttpUrls is not used. True is returned
                        // regardless, so the WebView never tries to show a scheme it cannot load,
                        // even when no app opened it.
                        handleNonHttpUrls(url)
                    }
                    return true
                }

                // Devices before API 24 call only this String overload, so changes to the host
                // lists belong in both overloads. The branches run in a different order here. For
                // example, an oauth.vk.com URL whose text also contains instagram.com stays in the
                // WebView under the request overload, but is handed out here.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.contains("accounts.google.com")) {
                        // Позволяем загадочным ссылкам открываться внутри WebView
                        return false
                    } else if (url.startsWith("fb://")||url.contains("instagram.com")||Uri.parse(url).host.orEmpty().let { it == "x.com" || it.endsWith(".x.com") }||url.contains("twitch.tv")) {
                        // Открываем ссылку через Intent
                        return handleNonHttpUrls(url)
                    } else if (url.contains("youtube.com")||url.contains("youtu.be")) {
                        // Открываем ссылку через Intent
                        return handleNonHttpUrls(url)
                    } else if (url.startsWith("https://m.vk.com/gstandoff")) {
                        // Открываем ссылку через Intent
                        return handleNonHttpUrls(url)
                    } else if (url.startsWith("https://id.vk.com") || url.contains("oauth.vk.com")) {
                        // Позволяем загадочным ссылкам открываться внутри WebView
                        return false
                    } else if (url.startsWith("http") || url.startsWith("https")) {


                        view.loadUrl(url)
                    } else {
                        // Открываем ссылку в другом приложении через Intent


                        handleNonHttpUrls(url)
                    }
                    return true
                }
            }


            webChromeClient = object : WebChromeClient() {
                // Receives window.open and target=_blank requests. These reach this method because
                // setSupportMultipleWindows is on. The new view must be put in the transport and
                // the message sent before returning true, and the engine then loads the popup's
                // address into that view.
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message
                ): Boolean {
                    // Created with the activity as context and never added to a layout, so the
                    // user never sees it.
                    val newWebView = WebView(this@MainActivity)
                    newWebView.webViewClient = binding.web1.webViewClient
                    // The chrome client stays shared, so window requests and file choosers coming
                    // from the popup return to this same object.
                    newWebView.webChromeClient = this

                    // The engine puts a WebViewTransport in resultMsg.obj. The cast throws if obj
                    // holds any other type.
                    val transport = resultMsg.obj as WebView.WebViewTransport
                    transport.webView = newWebView
                    // sendToTarget hands the view to the engine, which then starts the popup's
                    // first navigation in it.
                    resultMsg.sendToTarget()

                    // This replaces the client copied a few lines earlier, so the popup never
                    // renders pages itself. http(s) URLs are forwarded to the main view, and the
                    // popup, never attached, is then destroyed.
                    newWebView.webViewClient = object : WebViewClient() {
                        // The default request overload of WebViewClient calls this String
                        // overload, so this method catches the popup's navigations on every API
                        // level.
                        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                            // Обработка URL перехода
                            if (url.startsWith("http") || url.startsWith("https")) {
                                binding.web1.loadUrl(url) // Основной WebView
                            } else {
                                // The boolean returned here is ignored, and the popup is destroyed
                                // in either case.
                                handleNonHttpUrls(url)
                            }
                            view.destroy()
                            return true
                        }
                    }

                    return true
                }






                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // Kept in a field because the launcher's result lambda has no other link to
                    // this request.
                    valueCallback = filePathCallback

                    resultLauncher.launch("image/*")
                    return true
                }

            }


        }

        // The menu page address comes from its own string resource.
        binding.web2.loadUrl(resources.getString(R.string.url_menu))
        binding.web2.webViewClient =
            object : WebViewClient() {
                // Every link in web2 is loaded in web1, and true keeps web2 on the menu. No host
                // routing happens on this path, because web1's shouldOverrideUrlLoading is not
                // called for a loadUrl made from code.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    val url = request.url.toString()

                    Log.d("url2",url)
                    binding.web1.loadUrl(url)
                    return true
                }

                // Posting the scroll delays it until after the current layout pass, when
                // contentHeight reflects the loaded page.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Явно прокручиваем WebView к самому низу после загрузки страницы
                    view?.post {
                        view.scrollTo(0, view.contentHeight)
                    }
                }
            }

        binding.web2.webChromeClient =
            object : WebChromeClient() {

                // Does not create a window. It reads the address of the focused link and loads it
                // in web1. No WebView is handed back through resultMsg.
                override fun onCreateWindow(
                    view: WebView?,
                    isDialog: Boolean,
                    isUserGesture: Boolean,
                    resultMsg: Message
                ): Boolean {
                    // view!! throws if the engine passes null. requestFocusNodeHref fills this
                    // message's data bundle with "url", "title" and "src" for the focused node.
                    val href = view!!.handler.obtainMessage()
                    view.requestFocusNodeHref(href)
                    // getString returns null when the focused node has no link, and the elvis
                    // fallback is then what web1.loadUrl receives.
                    val url: String = href.data.getString("url") ?: ""

                    binding.web1.loadUrl(url)

                    return true
                }



                // Same path as web1's chooser. Both views share valueCallback and resultLauncher,
                // so only one file request can be pending across the two views.
                override fun onShowFileChooser(
                    webView: WebView,
                    filePathCallback: ValueCallback<Array<Uri>>,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    valueCallback = filePathCallback

                    resultLauncher.launch("image/*")   // выбор изображения
                    return true
                }

            }

    }






    /**
     * Sends a URL to another app based on its prefix. The first matching branch wins. For example,
     * an https YouTube link matches the https/http branch and opens in the system browser before
     * the YouTube branch is checked. Returns true only when a startActivity call returned without
     * throwing; caught failures log, show a toast and leave the result false.
     */
    fun handleNonHttpUrls(url: String): Boolean {
        // Stays false unless a branch starts an activity.
        var result = false
        Log.d("NonHttpUrl", "Received URL: $url")

        when {
            // tg:resolve links are opened with a plain ACTION_VIEW intent and do not go through
            // parseExternalIntent, so no BROWSABLE category is added.
            url.startsWith("tg:resolve") -> {
                // Intent для открытия ссылки в Telegram
                val telegramIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(telegramIntent)
                    result = true
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Telegram не установлен")
                    Toast.makeText(this, "Telegram не установлен", Toast.LENGTH_SHORT).show()
                }
            }

            url.startsWith("intent://discord") -> {
                // Попытка обработать URL-адрес, начинающийся с "intent://discord"
                try {
                    val intent = parseExternalIntent(url)
                    if (intent != null) {
                        startActivity(intent)
                        result = true
                    } else {
                        Log.e("NonHttpUrl", "Не удалось распознать Intent")
                        Toast.makeText(
                            this,
                            "Не удалось открыть Discord",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Discord не установлен")
                    Toast.makeText(this, "Discord не установлен", Toast.LENGTH_SHORT).show()
                    // Открытие в браузере, если Discord не установлен
                    val browserFallbackUrl: String? =
                        parseExternalIntent(url).getStringExtra("browser_fallback_url")
                    // Without a browser_fallback_url extra nothing more is started, and the result
                    // stays false.
                    if (browserFallbackUrl != null) {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl))
                        startActivity(webIntent)
                        result = true
                    }
                } catch (e: URISyntaxException) {
                    Log.e("NonHttpUrl", "Ошибка синтаксиса URI: ${e.message}")
                    Toast.makeText(this, "Ошибка при обработке ссылки", Toast.LENGTH_SHORT).show()
                }
            }

            // Both prefixes share one branch and the same toast text.
            url.startsWith("snssdk1233://") || url.startsWith("fb://") -> {
                try {
                    val intent = parseExternalIntent(url)
                    if (intent != null) {
                        startActivity(intent)
                        result = true
                    } else {
                        Log.e("NonHttpUrl", "Tiktok не установлен")
                        Toast.makeText(this, "Tiktok не установлен", Toast.LENGTH_SHORT).show()
                    }

                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Tiktok не установлен")
                    Toast.makeText(this, "Tiktok не установлен", Toast.LENGTH_SHORT).show()
                    val browserFallbackUrl: String? =
                        parseExternalIntent(url).getStringExtra("browser_fallback_url")
                    if (browserFallbackUrl != null) {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl))
                        startActivity(webIntent)
                        result = true
                    }
                } catch (e: URISyntaxException) {
                    Log.e("NonHttpUrl", "Ошибка синтаксиса URI: ${e.message}")
                    Toast.makeText(this, "Ошибка при обработке ссылки", Toast.LENGTH_SHORT).show()
                }

            }

            url.startsWith("intent://qr.vk.com") -> {
                // Попытка обработать URL-адрес, начинающийся с "intent://qr.vk.com"
                try {
                    val intent = parseExternalIntent(url)
                    if (intent != null) {
                        startActivity(intent)
                        result = true
                    } else {
                        Log.e("NonHttpUrl", "Vk не установлен")
                        Toast.makeText(this, "Vk не установлен", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Vk не установлен")
                    Toast.makeText(
                        this,
                        "Vk не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Открытие в браузере, если Vk не установлен
                    val browserFallbackUrl: String? =
                        parseExternalIntent(url).getStringExtra(
                            "browser_fallback_url"
                        )
                    if (browserFallbackUrl != null) {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl))
                        startActivity(webIntent)
                        result = true
                    }
                } catch (e: URISyntaxException) {
                    Log.e("NonHttpUrl", "Ошибка синтаксиса URI: ${e.message}")
                    Toast.makeText(this, "Ошибка при обработке ссылки", Toast.LENGTH_SHORT).show()
                }
            }

            url.startsWith("intent://qr.vk.com") || url.startsWith("intent://vk.com") -> {
                // Попытка обработать URL-адрес, начинающийся с "intent://vk"
                try {
                    val intent = parseExternalIntent(url)
                    if (intent != null) {
                        startActivity(intent)
                        result = true
                    } else {
                        Log.e("NonHttpUrl", "Vk не установлен")
                        Toast.makeText(
                            this,
                            "Vk не установлен",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Vk не установлен")
                    Toast.makeText(
                        this,
                        "Vk не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Открытие в браузере, если Vk не установлен
                    val browserFallbackUrl: String? =
                        parseExternalIntent(url).getStringExtra(
                            "browser_fallback_url"
                        )
                    if (browserFallbackUrl != null) {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl))
                        startActivity(webIntent)
                        result = true
                    }
                } catch (e: URISyntaxException) {
                    Log.e("NonHttpUrl", "Ошибка синтаксиса URI: ${e.message}")
                    Toast.makeText(this, "Ошибка при обработке ссылки", Toast.LENGTH_SHORT).show()
                }
            }

            url.startsWith("market://details") || url.startsWith("intent://play.google.com") -> {
                // Попытка обработать ссылку на Google Play
                try {
                    val intent = parseExternalIntent(url)
                    if (intent != null) {
                        startActivity(intent)
                        result = true
                    } else {
                        Log.e("NonHttpUrl", "Google store не установлен")
                        Toast.makeText(
                            this,
                            "Google store не установлен",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Google store не установлен")
                    Toast.makeText(
                        this,
                        "Google store не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                    // Открытие в браузере, если Google store не установлен
                    val browserFallbackUrl: String? =
                        parseExternalIntent(url).getStringExtra(
                            "browser_fallback_url"
                        )
                    if (browserFallbackUrl != null) {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(browserFallbackUrl))
                        startActivity(webIntent)
                        result = true
                    }
                } catch (e: URISyntaxException) {
                    Log.e("NonHttpUrl", "Ошибка синтаксиса URI: ${e.message}")
                    Toast.makeText(this, "Ошибка при обработке ссылки", Toast.LENGTH_SHORT).show()
                }
            }

            // Every http(s) URL that reaches this point leaves for the system browser. The when
            // stops here, so later branches only see URLs that start with neither prefix.
            url.startsWith("https://") || url.startsWith("http://") -> {
                // Открытие обычных http и https ссылок в системном веб-браузере
                val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(webIntent)
                result = true
            }

            // Needs a video id. Without one no app is started, and the result stays false.
            url.startsWith("intent://m.youtube") || url.contains("youtube.com") || url.contains("youtu.be")  -> {
                try {
                    val videoId =
                        extractVideoIdFromYouTubeUrl(url)
                    if (videoId != null) {
                        // The vnd.youtube scheme names the video directly. For example, the id
                        // abc123 gives vnd.youtube:abc123.
                        val appIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("vnd.youtube:$videoId")
                        )
                        startActivity(appIntent)
                        result = true
                    } else {
                        Log.e(
                            "NonHttpUrl",
                            "Не удалось извлечь идентификатор видео"
                        )

                        Toast.makeText(
                            this,
                            "Не удалось извлечь идентификатор видео",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "YouTube не установлен")
                    Toast.makeText(
                        this,
                        "YouTube не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // In this branch and the two below, parseExternalIntent is called outside the try, so
            // a URISyntaxException from it is not caught in these branches.
            url.startsWith("twitter://") -> {
                val intent = parseExternalIntent(url)
                try {
                    startActivity(intent)
                    result = true
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Twitter не установлен")
                    Toast.makeText(
                        this,
                        "Twitter не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            url.startsWith("instagram://") -> {
                val intent = parseExternalIntent(url)
                try {
                    startActivity(intent)
                    result = true
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Instagram не установлен")
                    Toast.makeText(
                        this,
                        "Instagram не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            url.startsWith("twitch://") -> {
                val intent = parseExternalIntent(url)
                try {
                    startActivity(intent)
                    result = true
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Twitch не установлен")
                    Toast.makeText(
                        this,
                        "Twitch не установлен",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            else -> {
                // Any other scheme, for example mailto: or tel:, has no #Intent part and becomes
                // an ACTION_VIEW intent for the URL, so whichever app handles that scheme can open
                // it.
                try {
                    val intent = parseExternalIntent(url)
                    startActivity(intent)
                    result = true
                } catch (e: ActivityNotFoundException) {
                    Log.e("NonHttpUrl", "Ошибка обработки")
                    Toast.makeText(
                        this,
                        "Ошибка обработки",
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (e: URISyntaxException) {
                    Log.e("NonHttpUrl", "Ошибка синтаксиса URI: ${e.message}")
                    Toast.makeText(this, "Ошибка при обработке ссылки", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return result
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * Activity Result API requires. On cancel the callback gets null, so the page's file request
     * ends and later choosers can open.
     */
    val resultLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) {
            // A picked Uri is wrapped in a one-element array, the shape the WebView callback
            // takes.
            valueCallback?.onReceiveValue(it?.let { arrayOf(it) })
            // Cleared after the answer, so a later result cannot reach a request that has already
            // been answered.
            valueCallback = null
        }

    /**
     * Declared after resultLauncher, but the launcher's lambda reads this field only when a result
     * arrives, long after construction.
     */
    var valueCallback: ValueCallback<Array<Uri>>? = null



    /**
     * The lookbehind lists the text that comes before an id, both plain and percent-encoded (%2F
     * for /, %3D for =). The match runs up to the first #, &, ? or newline. For example, a URL
     * ending in watch?v=abc123&t=5 gives abc123. The first match anywhere in the URL is returned,
     * or null when nothing matches.
     */
    fun extractVideoIdFromYouTubeUrl(url: String): String? {
        val pattern =
            "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*"
        val compiledPattern = Pattern.compile(pattern)
        val matcher = compiledPattern.matcher(url)
        return if (matcher.find()) {
            matcher.group()
        } else {
            null
        }

    }

    private fun parseExternalIntent(url: String): Intent {
        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    /**
     * Configures web2: cookies, including third-party cookies, are enabled, JavaScript can open
     * windows that are handled in onCreateWindow, and file and content access are off. Mixed
     * content is blocked, and a fixed mobile Chrome user-agent is used. configureWeb1Settings
     * applies the same settings to web1.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureWeb2Settings() {
        CookieManager.getInstance().setAcceptCookie(true)
        // setAcceptThirdPartyCookies applies to one view, which is why each configure method
        // passes its own view.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.web2,true)
        val webSettings = binding.web2.settings


        webSettings.setAllowContentAccess(false)
        // Without this, target=_blank links and window.open load in the current view, and
        // onCreateWindow is never called.
        webSettings.setSupportMultipleWindows(true)
        webSettings.pluginState = WebSettings.PluginState.OFF
        webSettings.displayZoomControls = false
        // Pinch zoom works while displayZoomControls, set just above, keeps the on-screen zoom
        // buttons hidden.
        webSettings.builtInZoomControls = true
        webSettings.domStorageEnabled = true
        webSettings.userAgentString =
            "Mozilla/5.0 (Linux; Android 13; Pixel 6 Pro) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.0.0 Mobile Safari/537.36"

        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT


        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.allowFileAccess = false

        webSettings.safeBrowsingEnabled = true

        // Lets pages start audio or video without a tap.
        webSettings.mediaPlaybackRequiresUserGesture = false
        // Together with the next line, this honours the page's viewport meta tag and opens pages
        // zoomed out to fit their width.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
    }

    /**
     * web1's popup handling and file chooser depend on multiple windows and JavaScript being on
     * here. A change to either settings block belongs in the other as well.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun configureWeb1Settings() {
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.web1,true)
        val webSettings = binding.web1.settings


        webSettings.setAllowContentAccess(false)
        webSettings.setSupportMultipleWindows(true)
        webSettings.pluginState = WebSettings.PluginState.OFF
        webSettings.displayZoomControls = false
        webSettings.builtInZoomControls = true
        webSettings.domStorageEnabled = true
        webSettings.userAgentString =
            "Mozilla/5.0 (Linux; Android 13; Pixel 6 Pro) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/115.0.0.0 Mobile Safari/537.36"

        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        webSettings.cacheMode = WebSettings.LOAD_DEFAULT


        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        webSettings.allowFileAccess = false

        webSettings.safeBrowsingEnabled = true

        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
    }
    /**
     * Read only by onBackPressed on a quick second press. This class never assigns it after this
     * initializer.
     */
    var doubleBackUrl = ""





    /**
     * Each back press sets backPressedRecently for 2 seconds, and a press while it is set stops
     * loading and loads doubleBackUrl before going back. When web1 has no history, the activity
     * handles back as normal.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (binding.web1.canGoBack()) {


            // On a quick second press, the doubleBackUrl load starts and goBack still runs right
            // after it, so both navigations are issued in the same call.
            if (backPressedRecently) {
                binding.web1.stopLoading()
                binding.web1.loadUrl(doubleBackUrl)
            }
            backPressedRecently = true

            binding.web1.goBack()

            // Each press posts its own timer. An earlier timer can clear the flag early: presses
            // at 0 s and 1.5 s leave it false at 2 s, not 3.5 s.
            Handler(Looper.getMainLooper()).postDelayed({
                backPressedRecently = false

            }, 2000)

        } else {

            // With no web1 history, the activity's own back handling runs.
            super.onBackPressed()

        }

    }

    /**
     * web1's history is written to the same bundle that onRestoreInstanceState reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // saveState stores web1's back/forward list, not page content, so a recreated activity
        // gets its history back but reloads pages.
        binding.web1.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so binding is already assigned.
        binding.web1.restoreState(savedInstanceState)
    }

}
