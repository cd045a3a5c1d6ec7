/*
 * Shows a details web page with a button that opens a second page in WebActivity. openActivity
 * packs title, url, type, drugs and id as Intent extras. initData reads them, labels button2 by
 * type and loads url through AgentWeb into R.id.linearLayout. For type 1, 2 or 3 it also requests
 * details by id; the returned title replaces the header, and for types 2 and 3 third_url becomes
 * buyDrugs. The button sends the current title and buyDrugs to WebActivity, so before any response
 * arrives it passes the Intent title and an empty address.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.content.Context
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvonex.smart.tasly.m.R
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.ActivitysBean
import com.calvonex.smart.tsl.m.bean.CFDrugsBean
import com.jaeger.library.StatusBarUtil
import com.just.library.AgentWeb

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WebDetailsActivity: BaseActivity() {

    /**
     * These extra keys are written by openActivity and read back in initData.
     */
    companion object {
        val TITLE   = "WebDetailsActivity.Title"
        val URL     = "WebDetailsActivity.Url"
        val TYPE    = "WebDetailsActivity.Type"
        val DRUGS   = "WebDetailsActivity.Drugs"
        val ID      = "WebDetailsActivity.Id"

        /**
         * The type argument decides which details request initData makes (1, 2 or 3) and which
         * label button2 shows (2 or any other value).
         */
        fun openActivity(     context : Context,
                              title  : String,
                              url    : String,
                              type   : Int,
                              drugs  : Int,
                              id     : String ){

            context.startActivity<WebDetailsActivity>(
                    TITLE   to title,
                    URL     to url,
                    TYPE    to type,
                    DRUGS   to drugs,
                    ID      to id
            )
        }
    }

    private lateinit var mAgentWeb: AgentWeb

    private lateinit var mWebView : WebView

    private var isError = false

    var url = ""
    var title = ""
    /**
     * The value -1 means no type extra was given; in that case no details request is made and the
     * button keeps the drugs label.
     */
    var type = -1
    var drugs = -1
    var id = ""
    /**
     * This stays empty until a type 2 or 3 response sets it from third_url, and it is sent as the
     * WebActivity URL when button2 is clicked.
     */
    var buyDrugs = ""

    private val mWebViewClient = object : WebViewClient(){
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            isError = true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_webdetails_p

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)

        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setImageResource(R.mipmap.ic_back)
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setOnClickListener { finish() }

        // getIntExtra falls back to -1 when the extra is missing, which matches the field
        // defaults.
        type = intent.getIntExtra(TYPE,-1)

        drugs = intent.getIntExtra(DRUGS,-1)

        id = intent.getStringExtra(ID)


        val button2 = findViewById<Button>(R.id.button2)

        // Type 2 gets the common_web_ac_p label, and every other value, including -1, gets
        // common_web_drugs_p.
        button2.text = if (type == 2){
            getString(R.string.common_web_ac_p)
        }else{
            getString(R.string.common_web_drugs_p)
        }

        (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = intent.getStringExtra(TITLE)

        // title starts as the Intent title, so the button has a header to pass even if no response
        // arrives.
        title = intent.getStringExtra(TITLE)

        // This local url shadows the url field, and only the local value is passed on to AgentWeb.
        val url = intent.getStringExtra(URL)
        initAgentWeb(url)


        // Each type calls a different HttpHelper request with the same id, and each subscriber is
        // tied to lifecycle.
        if (type == 1){
            HttpHelper.getInfoDetails(id)
                    .subscribe(
                            HttpSubsciber(
                                    object : HttpCallback<ActivitysBean>() {
                                        override fun onSuccess(bean: ActivitysBean) {
                                            // Type 1 updates only the title, so buyDrugs stays
                                            // empty and the button opens WebActivity with no
                                            // address.
                                            title = bean.title
                                            (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = bean.title
                                        }

                                        override fun onError(vararg msg: String) {
                                            // With one message that message is shown, and with two
                                            // or more the second one is shown.
                                            toast(if (msg.size == 1) msg[0] else msg[1])
                                        }

                                    },
                                    lifecycle
                            )
                    )
        }else if (type == 2){
            HttpHelper.getActivitysDetails(id).subscribe(
                    HttpSubsciber(
                            object : HttpCallback<ActivitysBean>() {
                                override fun onSuccess(bean: ActivitysBean) {
                                    (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = bean.title
                                    title = bean.title
                                    // If third_url is null, the string template stores the text
                                    // null rather than an empty address.
                                    buyDrugs = "${bean.third_url}"
                                }

                                override fun onError(vararg msg: String) {
                                    toast(if (msg.size == 1) msg[0] else msg[1])
                                }

                            },
                            lifecycle
                    )
            )
        }else if (type == 3){

            // Type 3 reads a CFDrugsBean instead of an ActivitysBean but fills the same title and
            // buyDrugs fields.
            HttpHelper.getCFDrugs(id).subscribe(
                    HttpSubsciber(
                            object : HttpCallback<CFDrugsBean>() {
                                override fun onSuccess(bean: CFDrugsBean) {
                                    title = bean.title
                                    (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = bean.title
                                    buyDrugs = "${bean.third_url}"
                                }

                                override fun onError(vararg msg: String) {
                                    toast(if (msg.size == 1) msg[0] else msg[1])
                                }

                            },
                            lifecycle
                    )
            )

        }

        // title and buyDrugs are read at click time, so the button passes whatever the latest
        // successful response left in them.
        findViewById<Button>(R.id.button2).setOnClickListener {
            startActivity<WebActivity>(
                    WebActivity.TITLE to title,
                    WebActivity.URL to buyDrugs
            )
        }
    }

    private fun initAgentWeb(url : String){

        // The setup is the same as in WebActivity, except the parent is R.id.linearLayout and the
        // indicator uses R.color.trant.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById<LinearLayout>(R.id.linearLayout), LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .setIndicatorColorWithHeight(ContextCompat.getColor(this, R.color.trant), 2)
                .setWebViewClient(mWebViewClient)
                .createAgentWeb()
                .ready()
                .go(url)

        mWebView = mAgentWeb.webCreator.create().get()

        val webSettings = mWebView.settings
        // JavaScript is switched on through the WebView settings after go(url) has already been
        // called.
        webSettings.javaScriptEnabled = true
        mWebView.setBackgroundColor(Color.TRANSPARENT)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER

        mAgentWeb.webCreator.group.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onResume() {
        // AgentWeb is notified before the base class on each of resume, pause and destroy.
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
