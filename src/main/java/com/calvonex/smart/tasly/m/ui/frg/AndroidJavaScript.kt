package com.calvonex.smart.tasly.m.ui.frg

import android.app.Activity
import android.support.v4.app.FragmentManager
import android.webkit.JavascriptInterface
import com.calvonex.basicservice.template.tool.Callback
import com.calvonex.smart.tasly.m.dailog.showSaveQrcodeDialog
import com.calvonex.smart.tasly.m.tool.BitmapUtil
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class AndroidJavaScript(var mContext: Activity, private val fm: FragmentManager?) {

    /**
     * Page JavaScript calls this. imgPath is passed unchanged to BitmapUtil.returnBitMap once the
     * dialog invokes the callback.
     */
    @JavascriptInterface
    fun saveQrcode(imgPath:String){
        showSaveQrcodeDialog(fm, object : Callback<Int> {

            override fun call(strings: Array<Int>) {
                // Downloading and saving the image runs off the UI thread. Only the result toast
                // is posted back to it; a picture that could not be fetched is not saved.
                doAsync {
                    val bitmap = BitmapUtil.returnBitMap(imgPath)
                    if (bitmap == null) {
                        uiThread { mContext.toast("保存失败") }
                        return@doAsync
                    }
                    BitmapUtil.saveBmp2Photo(mContext, bitmap)
                    uiThread { mContext.toast("保存成功") }
                }
            }
        })
    }

}
