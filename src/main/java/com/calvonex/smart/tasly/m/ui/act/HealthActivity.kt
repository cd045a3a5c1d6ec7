/*
 * Shows a health-information screen with an image banner above a list whose content depends on
 * which of three tabs is chosen. A tab click recolours the labels, sets a caption and calls
 * getData, which requests both the banner and the list for that tab's kind. List answers refill
 * `datas`, which the adapter also holds, and banner answers refill `healthImg`, from which
 * setBanner builds the URLs in `imgs`. Item and banner clicks read entries back from these lists
 * by position to open a detail page.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.adapter.DrugsAdapter
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.DrugsBeans
import com.calvonex.smart.tsl.m.bean.InfoImgs
import com.jaeger.library.StatusBarUtil
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader
import kotlinx.android.synthetic.main.activity_health.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class HealthActivity : BaseActivity() {

    /**
     * Banner URLs, rebuilt from healthImg by setBanner; cleared on each banner answer so repeated
     * loads don't stack duplicates.
     */
    var imgs = mutableListOf<String>()
    /**
     * Kept in display order, so a banner click's position indexes straight into this list.
     */
    var healthImg = mutableListOf<InfoImgs>()
    var datas = mutableListOf<DrugsBeans>()
    /** The kind whose list is asked for last; an answer for another kind arrives too late. */
    private var nowType = 1

    override fun initArgs() {
        super.initArgs()
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
    }

    /**
     * Given `datas` itself, so refilling that list is what the adapter shows.
     */
    private val adapter: DrugsAdapter by lazy {
        DrugsAdapter(R.layout.item_drugs_list_p, datas)
    }

    companion object {
        fun openActivity(context: Context) {
            context.startActivity<HealthActivity>()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_health

    override fun initData() {
        recylerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter.bindToRecyclerView(recylerView)
        findViewById<ImageView>(com.calvonex.basicres.R.id.ivLeft).setOnClickListener {
            finish()
        }
        findViewById<TextView>(com.calvonex.basiclib.R.id.tvTitle).text = getString(R.string.common_info_health_p)
        // Starts with the drugs label highlighted to match the first getData(1) below.
        tvDrugs.setTextColor(resources.getColor(R.color.black))
        getData(1)
        // setText counts the tabs from 0 but the request kind counts from 1: drugs is 0/1, health
        // is 1/2 and service is 2/3.
        tvDrugs.setOnClickListener {
            tvInfo.text = getString(R.string.common_health_drugs_p)
            setText(0)
            getData(1)
        }
        tvHealth.setOnClickListener {
            tvInfo.text = getString(R.string.common_health_health_p)
            setText(1)
            getData(2)
        }
        tvService.setOnClickListener {
            tvInfo.text = getString(R.string.common_health_service_p)
            setText(2)
            getData(3)
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            WebDetailsActivity.openActivity(this, datas[position].title,
                    "http://app.example" + datas[position].content_url, 3, datas[position].is_cf.toInt(), datas[position].id)
        }
    }

    /**
     * Greys all three labels, then blacks only the given one; any other value leaves all three
     * grey.
     */
    fun setText(position: Int) {
        tvDrugs.setTextColor(resources.getColor(R.color.common_grey_main))
        tvHealth.setTextColor(resources.getColor(R.color.common_grey_main))
        tvService.setTextColor(resources.getColor(R.color.common_grey_main))
        when (position) {
            0 -> tvDrugs.setTextColor(resources.getColor(R.color.black))
            1 -> tvHealth.setTextColor(resources.getColor(R.color.black))
            2 -> tvService.setTextColor(resources.getColor(R.color.black))
        }
    }

    fun getData(type: Int) {
        // Every tab switch runs both requests below again; each answer empties its lists and
        // refills them, and a list answer for a kind no longer chosen is dropped.
        nowType = type
        HttpHelper.getInfoImgs("2").subscribe(HttpSubsciber(object : HttpCallback<List<InfoImgs>>() {
            override fun onSuccess(t: List<InfoImgs>) {
                imgs.clear()
                healthImg.clear()
                healthImg.addAll(t)
                setBanner()
            }

            override fun onError(vararg msg: String?) {
                // A single message is shown as is; with more than one, the second is shown.
                toast((if (msg.size == 1) msg[0] else msg[1]).toString())
            }

        }, lifecycle))
        HttpHelper.getDrugsList("0", "200", type).subscribe(HttpSubsciber(object : HttpCallback<List<DrugsBeans>>() {
            override fun onSuccess(t: List<DrugsBeans>) {
                super.onSuccess(t)
                // For example, if drugs is tapped and then health, a late kind-1 answer finds
                // nowType 2 and leaves the list untouched.
                if (type != nowType) return
                datas.clear()
                datas.addAll(t)
                adapter.setNewData(datas)
            }

            override fun onError(vararg msg: String?) {
                super.onError(*msg)
                toast((if (msg.size == 1) msg[0] else msg[1]).toString())
            }
        }, lifecycle))
    }

    private fun setBanner() {
        val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val outMetrics = DisplayMetrics()
        manager.defaultDisplay.getMetrics(outMetrics)
        val width = outMetrics.widthPixels
        healthImg.forEach {
            imgs.add("http://app.example" + it.img)
        }
        banner.setImageLoader(ImageLoder())
        banner.setImages(imgs)
        banner.isAutoPlay(true)
        banner.setDelayTime(3000)
        banner.setIndicatorGravity(BannerConfig.CENTER)
        banner.layoutParams.width = width
        // The height is width × 10 / 17 in integer arithmetic; for example, 1080 px wide gives 635
        // px.
        banner.layoutParams.height = width * 10 / 17
        // Position matches healthImg because imgs is filled from it in the same order.
        banner.setOnBannerListener { position ->
            WebDetailsActivity.openActivity(this, "",
                    "http://app.example" + healthImg[position].content_url, healthImg[position].selectclass.toInt(), -1, healthImg[position].cid)
        }
        // Setup and start run again on every banner answer, each time with the freshly rebuilt
        // imgs.
        banner.start()
    }

    private class ImageLoder : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // Each path is the full URL string built in setBanner.
            Glide.with(context).load(path).into(imageView)
        }
    }
}
