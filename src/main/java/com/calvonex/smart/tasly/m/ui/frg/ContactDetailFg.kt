/*
 * Shows a web page through AgentWeb inside this fragment's linearLayout, loading the address
 * handed in through its arguments and giving the page a JavaScript bridge object. newInstance
 * stores the address under URL, and initData reads it back before building the web view, so the
 * fragment is meant to be created through newInstance.
 */
package com.calvonex.smart.tasly.m.ui.frg

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.support.v4.content.ContextCompat
import com.calvonex.basicservice.template.base.BaseFragment
import com.calvonex.smart.tasly.m.R
import com.just.library.AgentWeb
import kotlinx.android.synthetic.main.fg_contactdetails.*

class ContactDetailFg : BaseFragment() {

    lateinit var mAgentWeb: AgentWeb
    var url = ""
    lateinit var mWebView: WebView

    override fun getLayoutId(): Int = R.layout.fg_contactdetails

    override fun initData() {
        url = arguments!!.getString(URL)
        mAgentWeb = initAgentWeb(linearLayout, url)
    }

    // Builds the view to fill the parent (-1 is MATCH_PARENT both ways) with a 2-pixel-high
    // progress indicator, and starts loading url at once.
    private fun initAgentWeb(linearLayout: LinearLayout, url: String): AgentWeb {
        val agentWeb = AgentWeb.with(_mActivity)
                .setAgentWebParent(linearLayout, LinearLayout.LayoutParams( -1,  -1))
                .useDefaultIndicator()
                .setIndicatorColorWithHeight(ContextCompat.getColor(_mActivity, R.color.trant), 2)
                .createAgentWeb()
                .ready()
                .go(url)

        // Page scripts reach the bridge under the name android.
        agentWeb.jsInterfaceHolder
                .addJavaObject("android", AndroidJavaScript(_mActivity, fragmentManager))

        mWebView = agentWeb.webCreator.create().get()
        // Colour 0 is fully transparent, so the layout behind the web view and its group shows
        // through.
        mWebView.setBackgroundColor(0)
        mWebView.overScrollMode = View.OVER_SCROLL_NEVER
        agentWeb.webCreator.group.setBackgroundColor(0)


        return agentWeb
    }
    companion object {
        /**
         * Bundle key written by newInstance and read by initData; both must use it.
         */
        const val URL = "ContactDetailFg.URL"


        fun newInstance(url: String): ContactDetailFg {
            val bundle = Bundle()
            bundle.putString(URL, url)
            val fragment = ContactDetailFg()
            fragment.arguments = bundle
            return fragment
        }
    }
}
