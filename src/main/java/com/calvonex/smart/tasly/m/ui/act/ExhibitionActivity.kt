/*
 * Shows one exhibition as a two-column grid of its exhibits and a banner of its pictures, with
 * buttons to go back, share and open comments. initData reads the exhibition id and title from the
 * launching intent, prepares the share thumbnail, wires the views and then calls getData. getData
 * sends two independent requests. The exhibit list fills datas, which the adapter displays. The
 * picture response fills imgs, exhibittionInfoBean and mShareContent and then starts the banner.
 * share turns a dialog choice into a platform name, and doShare sends mShareContent, so sharing
 * succeeds only after the picture response has been handled.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.basicservice.template.tool.Callback
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.adapter.ExhibitionAdapter
import com.calvonex.smart.tasly.m.dailog.showShareDialog
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tasly.m.tool.BitmapUtil
import com.calvonex.smart.tsl.m.bean.ExhibitBean
import com.calvonex.smart.tsl.m.bean.ExhibitionImgsBean
import com.calvonex.smart.tsl.m.bean.ExhibitionInfoBean
import com.calvonex.zwf.sharelogin.IShareListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.calvonex.zwf.sharelogin.content.ShareContent
import com.jaeger.library.StatusBarUtil
import com.youth.banner.BannerConfig
import com.youth.banner.loader.ImageLoader

import kotlinx.android.synthetic.main.activity_exhibition.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ExhibitionActivity : BaseActivity() {
    /**
     * The adapter holds this same list and item clicks index into it, so changes must go through
     * this list to keep the grid and the clicks in step.
     */
    var datas = mutableListOf<ExhibitBean>()
    var imgs = mutableListOf<String>()
    lateinit var exhibittionInfoBean: ExhibitionInfoBean

    companion object {
        val TITLE = "ExhibitionActivity.TITLE"
        val TYPE = "ExhibitionActivity.TYPE"
        /**
         * The id is stored under the TYPE key, and initData reads it back from there as
         * exhibitionId.
         */
        fun openActivity(context: Context, id: String, title: String) {
            context.startActivity<ExhibitionActivity>(TYPE to id, TITLE to title)
        }
    }
    private val  adapter:ExhibitionAdapter by lazy { ExhibitionAdapter(R.layout.item_exhibition_list_p, datas) }
    /**
     * initData overwrites this with the id from the intent before any request is made.
     */
    var exhibitionId = "1"
    var title: String = ""
    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        // The thumbnail is prepared before getData runs because the picture response builds
        // mShareContent from mThumbBmpBytes, and reading that lateinit field before it is set
        // would throw.
        mBitmap = (ContextCompat.getDrawable(this, R.mipmap.share_icon) as BitmapDrawable).bitmap
        mThumbBmpBytes = BitmapUtil.bitmap2ByteArray(mBitmap)!!

        exhibitionId = intent.getStringExtra(TYPE)
        title=intent.getStringExtra(TITLE)
        textView2.text=title
        recylerView.layoutManager = GridLayoutManager(this, 2)

        adapter.bindToRecyclerView(recylerView)
        getData()
        imageButton.setOnClickListener {
            finish()
        }
        // The position indexes datas directly, which works because the adapter shows that very
        // list.
        adapter.setOnItemClickListener { adapter, view, position ->
            PlayActivity.openActivity(this, datas[position].exhibit_id, datas[position].exhibit_name)
        }
        imageButton4.setOnClickListener {
           showShareDialog(this, supportFragmentManager, object : Callback<String>{
                override fun call(t: Array<out String>) {
                    // The dialog passes the chosen type code as the first element, which share
                    // maps to a platform.
                    share(t[0])
                }

            })
        }
        imageButton3.setOnClickListener {
            CommentsActivity.openActivity(this,title, exhibitionId, "1")
        }

    }


    private fun getData() {
        // Both lists are emptied first so a repeated call does not append duplicates. The two
        // requests below run independently, and either may finish first.
        datas.clear()
        imgs.clear()
        HttpHelper.getExhibitList(exhibitionId, "0", "200").subscribe(HttpSubsciber<List<ExhibitBean>>(object : HttpCallback<List<ExhibitBean>>() {
            override fun onSuccess(t: List<ExhibitBean>) {
                super.onSuccess(t)
                datas.addAll(t)
                // This hands the adapter the same list it already holds, which makes it redraw
                // with the added exhibits.
                adapter.setNewData(datas)


            }

            override fun onError(vararg msg: String?) {
                super.onError(*msg)
                // A single message is shown as it is. With two or more messages, the second one is
                // shown, so ("a", "b") displays "b".
                toast(if (msg.size == 1) {
                    msg[0]
                } else {
                    msg[1]
                }.toString())


            }
        }, lifecycle))
        HttpHelper.getExhibitionImgs(exhibitionId).subscribe(HttpSubsciber<ExhibitionImgsBean>(object : HttpCallback<ExhibitionImgsBean>() {
            override fun onSuccess(t: ExhibitionImgsBean) {

                super.onSuccess(t)
                // mShareContent is assigned only here, so the share buttons rely on this response
                // having arrived before doShare runs. An exhibition without pictures shares no
                // picture.
                shareUrl = "http://museum-app.example" + t.exhibition_info.exhibition_share_url
                mShareContent = ShareContent(t.exhibition_info.exhibition_name.toString() + "",t.exhibition_info.exhibition_subtitle.toString()+"" , shareUrl, t.exhibition_info.exhibition_imgs.firstOrNull()?.let { "http://museum-app.example$it" } ?: "", mThumbBmpBytes)
                // For an exhibition with no pictures the range 0..-1 is empty, so imgs stays empty
                // and the banner starts with nothing to show.
                for (item in 0..t.exhibition_info.exhibition_imgs.size - 1) {
                    imgs.add("http://museum-app.example" + t.exhibition_info.exhibition_imgs[item].toString())
                }
                // This is assigned before setBanner because the banner's click listener reads it.
                exhibittionInfoBean=t.exhibition_info
                setBanner()




            }

            override fun onError(vararg msg: String?) {
                super.onError(*msg)
                toast(if (msg.size == 1) {
                    msg[0]
                } else {
                    msg[1]
                }.toString())
            }
        }, lifecycle))
    }
    var shareUrl=""

    fun setBanner() {
        banner.setImageLoader(ImageLoder())
        banner.setImages(imgs)
        banner.isAutoPlay(true)
        // Each picture stays for 3000 ms, that is three seconds, before the banner advances.
        banner.setDelayTime(3000)
        banner.setIndicatorGravity(BannerConfig.CENTER)
        banner.start()
        // A click on any picture opens the exhibition's share page in WebActivity, with the same
        // prefix as the image paths.
        banner.setOnBannerListener {
            startActivity<WebActivity>(WebActivity.TITLE to exhibittionInfoBean.exhibition_name, WebActivity.URL to "http://museum-app.example" + exhibittionInfoBean.exhibition_share_url?.toString())
        }
    }





    override fun getLayoutId(): Int {
        return R.layout.activity_exhibition
    }
         lateinit var mBitmap: Bitmap
         lateinit var mShareContent: ShareContent
         lateinit var mThumbBmpBytes: ByteArray

    // type: "1" QQ zone, "2" Weibo, "3" WeChat moments, "4" WeChat friend, "5" QQ friend
     fun share(type: String) {

        // Codes other than "1" to "5" do nothing. When the target app is not installed, the choice
        // is dropped without any toast.
        when (type) {
            "1" -> {
                if (ShareLoginClient.isQQInstalled(this)) {
                    doShare("QQ_ZONE")
                }

            }
            "2" -> {
                if (ShareLoginClient.isWBInstalled(this)) {
                    doShare("WEIBO_TIME_LINE")

                }

            }
            "3" -> {
                if (ShareLoginClient.isWXInstalled(this)) {
                    doShare("WEIXIN_FRIEND_ZONE")

                }

            }
            "4" -> {
                if (ShareLoginClient.isWXInstalled(this)) {
                    doShare("WEIXIN_FRIEND")

                }

            }
            "5" -> {
                if (ShareLoginClient.isQQInstalled(this)) {
                    doShare("QQ_FRIEND")

                }

            }


        }
    }

    private fun doShare(platform: String) {
        // Before the exhibition's pictures have arrived, or after they failed, there is nothing
        // to share.
        if (!::mShareContent.isInitialized) {
            toast("share error")
            return
        }
        // Each outcome (success, cancel or error) is reported to the user as a toast.
        ShareLoginClient.share(this, platform, mShareContent, object : IShareListener {
            override fun onSuccess() {
                toast("share success")
            }

            override fun onCancel() {
                toast("share cancel")
            }

            override fun onError(msg: String?) {
                toast("share error")
            }
        })
    }

    private class ImageLoder : ImageLoader() {
        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            // path is one of the full URL strings from imgs, and Glide loads it into the banner's
            // view.
            Glide.with(context).load(path).into(imageView)
        }
    }


}
