/*
 * Shows one web page on its own screen, with the header text and address taken from the launching
 * Intent under the TITLE and URL keys. initData sets up the status bar and the back button, then
 * hands the address to initAgentWeb. initAgentWeb builds an AgentWeb into webContainer with
 * mWebViewClient and makes the WebView and its container transparent. The client moves vaWeb
 * between the page and an error view. mAgentWeb is lateinit, so the lifecycle overrides need
 * initAgentWeb to have run before them.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.smart.tasly.m.R
import com.jaeger.library.StatusBarUtil
import com.just.library.AgentWeb

import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    // These are the Intent extra keys: callers put the address under URL and the header text under
    // TITLE.
    companion object {
        const val URL   = "WebActivity:URL"
        const val TITLE = "WebActivity:TITLE"
    }

    private lateinit var mAgentWeb: AgentWeb

    private lateinit var mWebView : WebView

    private var isError = false

    // When a page itself fails to load (not one of its pictures or scripts) the flipper vaWeb
    // switches to its second child, and isError keeps it shown when that page finishes. The next
    // page starts without the error.
    private val mWebViewClient = object : WebViewClient(){
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // The early return happens only for a known request that is not the main frame, so a
            // null request still shows the error view.
            if (request?.isForMainFrame == false) return
            vaWeb.displayedChild = 1
            isError = true
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            isError = false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // A successful load returns vaWeb to child 0, which hides an error view left by an
            // earlier page.
            vaWeb.displayedChild = if (isError) 1 else 0
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)

        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setImageResource(R.mipmap.ic_back)
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setOnClickListener { finish() }
        (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = intent.getStringExtra(TITLE)
        val url = intent.getStringExtra(URL)
        initAgentWeb(url)

    }

    private fun initAgentWeb(url : String){
        // AgentWeb fills webContainer at match-parent size (-1, -1) and draws an accent-coloured
        // progress indicator of height 2. It sends page callbacks to mWebViewClient and starts
        // loading url.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(webContainer, LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColorWithHeight(ContextCompat.getColor(this, R.color.common_colorAccent), 2)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url)

        // This fetches the WebView that AgentWeb created, so its background and overscroll are set
        // after loading has already begun.
        mWebView = mAgentWeb.webCreator.create().get()

        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER

        // The group holding the WebView is made transparent too, so the activity background shows
        // behind both.
        mAgentWeb.webCreator.group.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onResume() {
        // Each lifecycle override tells AgentWeb first and then calls the base class.
        mAgentWeb.webLifeCycle.onResume()
        super.onResume()
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy()
        super.onDestroy()
    }

}
