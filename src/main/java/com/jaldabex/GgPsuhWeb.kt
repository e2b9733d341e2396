package com.jaldabex

import android.os.Bundle

/**
 * Opened by AppGGstand's handler when a notification is tapped: MainActivity's screen, with the
 * notification's page (the "url" extra) in web1.
 */
class GgPsuhWeb : MainActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the "url" extra, web1 keeps whatever super.onCreate loaded.
        intent.getStringExtra("url")?.let { binding.web1.loadUrl(it) }
    }
}
