/*
 * Shows the exhibits the user has viewed as a three-column grid grouped by date, fetched once when
 * the screen initializes. initData configures the status bar and title bar, wires a section
 * adapter to the shared mData list, and then calls reqTraceData. On success, each dated group in
 * the response becomes one header entry followed by its exhibit entries, and the adapter is
 * refreshed. Tapping an exhibit opens PlayActivity for it, and an empty result swaps the grid for
 * tvNoData.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calvonex.basicres.R
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.TraceResp
import com.calvonex.smart.tsl.m.bean.TraceSection
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_trace.*
import org.jetbrains.anko.toast

class MyTraceActivity : BaseActivity() {

    /**
     * The adapter receives this list object, so reloads mutate it with clear and add instead of
     * replacing it.
     */
    private var mData = mutableListOf<TraceSection>()
    /**
     * Built in initData and used null-safely after the request returns.
     */
    private var mAdapter:BaseSectionQuickAdapter<TraceSection,BaseViewHolder>? = null

    override fun getLayoutId() = com.calvonex.smart.tasly.m.R.layout.activity_my_trace

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        (findViewById(R.id.ivLeft) as ImageView).setImageResource(com.calvonex.smart.tasly.m.R.mipmap.ic_back)
        (findViewById(R.id.ivLeft) as ImageView).setOnClickListener { finish() }
        (findViewById(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = "我的足迹"

        rvTrace.layoutManager = GridLayoutManager(this,3)
        // The content layout comes first and the header layout second; a TraceSection built with
        // true and a date is rendered as a header.
        mAdapter = object :BaseSectionQuickAdapter<TraceSection,BaseViewHolder>(com.calvonex.smart.tasly.m.R.layout.item_section_content_trace,com.calvonex.smart.tasly.m.R.layout.item_section_header_trace,mData){
            override fun convertHead(helper: BaseViewHolder, item: TraceSection) {
                // The date text comes from the header value given at construction.
                helper.setText(com.calvonex.smart.tasly.m.R.id.tvDate,item.header)
            }

            // Exhibit entries expose the visited exhibit as item.t.
            override fun convert(helper: BaseViewHolder, item: TraceSection) {
                helper.setText(com.calvonex.smart.tasly.m.R.id.tvName,item.t.exhibit_name)
                // The relative image path is joined onto a fixed host prefix, and a placeholder
                // image is shown while loading.
                Glide.with(this@MyTraceActivity).load("http://media.example"+item.t.exhibit_img)
                        .apply(RequestOptions.placeholderOf(com.calvonex.smart.tasly.m.R.mipmap.bg_default_like))
                        .into(helper.getView<ImageView>(com.calvonex.smart.tasly.m.R.id.ivImg))
                // Opens playback with the exhibit id converted to text and the exhibit name.
                helper.itemView.setOnClickListener { PlayActivity.openActivity(this@MyTraceActivity,item.t.exhibit_id.toString(),item.t.exhibit_name) }
            }

        }
        rvTrace.adapter = mAdapter
        // Called only after the adapter is set, so the refresh in the callback updates the
        // attached list.
        reqTraceData()
    }

    private fun reqTraceData(){
        // When offline, no request is made and only a toast appears.
        if (CommonUtil.isNetworkConnected()){
            HttpHelper.reqMyTrace()
                    .subscribe(HttpSubsciber(object : HttpCallback<List<TraceResp>>(){
                        override fun onSuccess(t: List<TraceResp>) {
                            t.run {
                                // An empty list only toggles visibility and keeps any previous
                                // entries in mData.
                                if (this.isEmpty()){
                                    tvNoData.visibility = View.VISIBLE
                                    rvTrace.visibility = View.GONE
                                }else{
                                    tvNoData.visibility = View.GONE
                                    rvTrace.visibility = View.VISIBLE
                                    // Clears old entries so that a repeated response does not
                                    // stack on top of them.
                                    mData.clear()
                                    // For example, one date with three visits yields four entries:
                                    // one header and then three items.
                                    forEach {
                                        mData.add(TraceSection(true,it.date))
                                        it.list.forEach {
                                            mData.add(TraceSection(it))
                                        }
                                    }
                                    // The whole list is rebuilt, so a full data-set refresh is
                                    // issued.
                                    mAdapter?.notifyDataSetChanged()
                                }
                            }
                        }

                        override fun onError(vararg msg: String?) {
                            // Displays the second message argument as the toast text.
                            toast(msg[1].toString())
                        }
                    },this.lifecycle))
        }else{
            toast(getString(com.calvonex.smart.tasly.m.R.string.common_net_error_p))
        }
    }
}
