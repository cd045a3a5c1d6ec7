/*
 * Feedback form: sets its labels and hint in Chinese or English from AppConfig.language. On each
 * submit click it sends the typed text through HttpHelper.sendFeedback only when the device is
 * online. It clears the field on success and shows a toast on error or when offline.
 */
package com.calvonex.smart.tasly.m.ui.frg

import android.text.SpannableStringBuilder
import com.calvonex.basicservice.project.config.AppConfig
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.template.base.BaseFragment
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.zwf.commonutil.NetUtil
import kotlinx.android.synthetic.main.fg_feec.*
import org.jetbrains.anko.toast

class FeecFg : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fg_feec

    override fun initData() {
        // Any language other than CommonUtil.LANG_CHINESE gets the English texts.
        if (AppConfig.language == CommonUtil.LANG_CHINESE) {
            button4.text = "提交"
            textView15.text = "意见反馈"
            editText.hint = "请输入反馈信息"
        } else {
            button4.text = "Submit"
            textView15.text = "Suggestion"
            editText.hint = "Please input the suggestion"
        }
        button4.setOnClickListener {
            // When offline nothing is sent; the shared network error string is shown instead.
            if (NetUtil.isConnected(_mActivity)) {
                val observable = HttpHelper.sendFeedback(editText.text.toString())
                observable.subscribe(HttpSubsciber(object : HttpCallback<Any>() {
                    override fun onSuccess(t: Any) {
                        super.onSuccess(t)
                        // Only a successful send empties the field, so after a failure the typed
                        // text stays for another try.
                        editText.text = SpannableStringBuilder("")
                    }
                    override fun onError(vararg msg: String) {
                        super.onError(*msg)
                        // A single message is shown as it is; with two or more, the second one is
                        // shown and the rest are dropped.
                        _mActivity.toast(if(msg.size == 1) msg[0] else msg[1])
                    }
                }, lifecycle))
            } else {
                _mActivity.toast(_mActivity.getString(R.string.common_net_error_p))
            }

        }
    }

    companion object {
        fun newInstance(url: String): FeecFg {
            return FeecFg()
        }
    }
}
