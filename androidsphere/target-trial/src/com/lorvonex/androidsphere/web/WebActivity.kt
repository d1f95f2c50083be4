package com.lorvonex.androidsphere.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorvonex.androidsphere.R
import com.lorvonex.androidsphere.app.GEMActivity
import com.lorvonex.androidsphere.app.GEMApplication
import com.lorvonex.androidsphere.databinding.WebActivityBinding
import com.lorvonex.androidsphere.utils.AppUtils

class WebActivity : GEMActivity() {
    lateinit var binding : WebActivityBinding
    private var viewId = 0L

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = WebActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }

        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The page stays hidden behind the progress bar until onPageFinished reverses
                // both.
                view?.visibility = View.GONE
                binding.progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                view?.visibility = View.VISIBLE
                binding.progressBar.visibility = View.GONE
                // The page title fills the toolbar only while it is empty, so an intent title or
                // an earlier page title is kept.
                if (!binding.webView.title.isNullOrEmpty() && binding.toolbarTitle.text.isNullOrEmpty()) {
                    binding.toolbarTitle.visibility = View.VISIBLE
                    binding.toolbarTitle.text = binding.webView.title
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url: String = request?.url?.toString()
                    ?: return super.shouldOverrideUrlLoading(view, request)

                // A PDF under "wp-content" (not at index 0) is passed to AppUtils.openPdf, and
                // returning false still lets the WebView load it.
                return when {
                    (url.indexOf("wp-content", 0) > 0 && url.endsWith(".pdf")) -> {
                        GEMApplication.uiHandler.post { AppUtils.openPdf(url, this@WebActivity) }
                        false
                    }

                    url.startsWith("fb://") -> {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        try {
                            startActivity(intent)
                        }
                        catch (e: ActivityNotFoundException) {
                        }
                        true
                    }

                    else -> super.shouldOverrideUrlLoading(view, request)
                }
            }
        }

        binding.webView.webChromeClient = WebChromeClient()
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.builtInZoomControls = false
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.useWideViewPort = false

        // Page callbacks arrive only after onCreate returns, so the intent title below is already
        // set when onPageFinished checks the toolbar.
        intent.getStringExtra("url")?.let { binding.webView.loadUrl(it) }

        setWebViewBackgroundColor()

        val title = intent.getStringExtra("title")
        if (!title.isNullOrEmpty()) {
            binding.toolbarTitle.visibility = View.VISIBLE
            binding.toolbarTitle.text = title
        } else {
            binding.toolbarTitle.visibility = View.GONE
            binding.toolbarTitle.text = ""
        }

        // -1 when launched without a view id; such an activity is never registered and never
        // reported as closed.
        viewId = intent.getLongExtra("viewId", -1L)
        if (viewId >= 0L){
            GEMWebView.registerActivity(viewId, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // isFinishing skips destroys caused by recreation, so didCloseView fires only when the
        // activity really goes away.
        if (viewId >= 0L && this.isFinishing){
            GEMWebView.onViewClosed(viewId)
        }
    }

    private fun setWebViewBackgroundColor() {
        val color = try {
            val typedArray = theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground))
            // Falls back to white when the theme yields no value.
            val backgroundColor = if (typedArray.length() > 0) typedArray.getColor(0, Color.WHITE) else Color.WHITE
            typedArray.recycle()
            backgroundColor
        } catch (e: Resources.NotFoundException) {
            // If the attribute is not found, use a default color (e.g., white)
            Color.WHITE
        }

        binding.webView.setBackgroundColor(color)
    }
}
