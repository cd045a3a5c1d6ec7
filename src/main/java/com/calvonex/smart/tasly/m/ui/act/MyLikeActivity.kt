/*
 * Shows the user's liked exhibits as a three-column grid grouped under date headers, loaded once
 * from the server when the screen starts. initData sets up the status bar and title bar, builds a
 * section adapter over the shared mData list and then calls reqMyLiked. A successful response is
 * flattened into header and item entries in mData, and the adapter is then told to redraw. An
 * empty response shows tvNoData instead of the grid, and having no network shows a toast without
 * sending a request.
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
import com.calvonex.smart.tsl.m.bean.LikeResp
import com.calvonex.smart.tsl.m.bean.LikeSection
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_my_like.*
import org.jetbrains.anko.toast

class MyLikeActivity : BaseActivity() {

    /**
     * Created in initData; the response handler reaches it through a null-safe call.
     */
    private var mAdapter:BaseSectionQuickAdapter<LikeSection,BaseViewHolder>? = null
    /**
     * The adapter is given this same list object, so the response handler clears and refills it in
     * place rather than assigning a new list.
     */
    private var mData = mutableListOf<LikeSection>()

    override fun getLayoutId() = com.calvonex.smart.tasly.m.R.layout.activity_my_like

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        (findViewById(R.id.ivLeft) as ImageView).setImageResource(com.calvonex.smart.tasly.m.R.mipmap.ic_back)
        (findViewById(R.id.ivLeft) as ImageView).setOnClickListener { finish() }
        (findViewById(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = "我的点赞"

        rvLike.layoutManager = GridLayoutManager(this,3)
        // The first layout is used for exhibit entries and the second for date headers; each
        // LikeSection's header flag decides which one a row gets.
        mAdapter = object : BaseSectionQuickAdapter<LikeSection,BaseViewHolder>(com.calvonex.smart.tasly.m.R.layout.item_section_content_like,com.calvonex.smart.tasly.m.R.layout.item_section_header_like,mData){
            // Header entries carry only the date string that was passed when they were built.
            override fun convertHead(helper: BaseViewHolder, item: LikeSection) {
                helper.setText(com.calvonex.smart.tasly.m.R.id.tvDate,item.header)
            }

            // Item entries hold the liked exhibit in item.t; header entries never reach this
            // method.
            override fun convert(helper: BaseViewHolder, item: LikeSection) {
                helper.setText(com.calvonex.smart.tasly.m.R.id.tvName,item.t.exhibit_name)
                helper.setText(com.calvonex.smart.tsl.m.R.id.tvLikeNum,item.t.like_num)
                // exhibit_img is a relative path that is appended to a fixed host prefix; the
                // placeholder shows until the image loads.
                Glide.with(this@MyLikeActivity).load("http://media.example"+item.t.exhibit_img)
                        .apply(RequestOptions.placeholderOf(com.calvonex.smart.tasly.m.R.mipmap.bg_default_like))
                        .into(helper.getView<ImageView>(com.calvonex.smart.tasly.m.R.id.ivImg))
                // The id is passed on as a string together with the exhibit name.
                helper.itemView.setOnClickListener { PlayActivity.openActivity(this@MyLikeActivity,item.t.exhibit_id.toString(),item.t.exhibit_name) }
            }
        }
        rvLike.adapter = mAdapter
        // Runs after the adapter is attached, so the later notifyDataSetChanged reaches a bound
        // list.
        reqMyLiked()
    }

    private fun reqMyLiked(){
        if (CommonUtil.isNetworkConnected()){
            HttpHelper.reqMyLiked()
                    .subscribe(HttpSubsciber(object : HttpCallback<List<LikeResp>>(){
                        override fun onSuccess(t: List<LikeResp>) {
                            t.run {
                                // An empty result leaves mData as it was and only swaps
                                // visibility.
                                if (this.isEmpty()){
                                    tvNoData.visibility = View.VISIBLE
                                    rvLike.visibility = View.GONE
                                }else{
                                    tvNoData.visibility = View.GONE
                                    rvLike.visibility = View.VISIBLE
                                    // Clearing first keeps a repeated load from appending
                                    // duplicates.
                                    mData.clear()
                                    // For example, two dates with two likes and one like give five
                                    // entries: header, item, item, header, item.
                                    forEach {
                                        mData.add(LikeSection(true,it.date))
                                        it.list.forEach {
                                            mData.add(LikeSection(it))
                                        }
                                    }
                                    mAdapter?.notifyDataSetChanged()
                                }
                            }
                        }
                        override fun onError(vararg msg: String?) {

                            // Shows the second message argument.
                            toast(msg[1].toString())
                        }

                    },this.lifecycle))
        }else{
            toast(getString(com.calvonex.smart.tasly.m.R.string.common_net_error_p))
        }
    }
}
