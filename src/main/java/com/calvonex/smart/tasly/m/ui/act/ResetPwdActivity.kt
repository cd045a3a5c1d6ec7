/*
 * Password-reset screen where the user requests an SMS code for a phone number, then submits that
 * number with the code and a new password. Tapping tvValidCode checks the phone field and network,
 * then requests a code with type "2". On success it starts a 60-second countdown that keeps the
 * button disabled until it finishes. Submit validates all three fields and calls modifyPassword,
 * which closes the screen on success. onDestroy cancels the timer.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.template.tool.RxTool
import com.calvonex.basicservice.template.tool.Callback
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.UserBean
import com.jaeger.library.StatusBarUtil

import kotlinx.android.synthetic.main.activity_reset_pwd.*

import org.jetbrains.anko.toast

class ResetPwdActivity : BaseActivity() {

    /**
     * Runs 60,000 ms in 1,000 ms ticks; each tick shows whole seconds left via integer division
     * (e.g. 59,400 ms shows 59) and keeps the button disabled, and onFinish restores the label and
     * re-enables it.
     */
    val countDown: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            tvValidCode.text = "获取验证码"
            tvValidCode.isEnabled = true
        }

        override fun onTick(millisUntilFinished: Long) {
            val leftS = millisUntilFinished / 1000
            tvValidCode.text = "重新获取（$leftS）"
            tvValidCode.isEnabled = false
        }
    }

    override fun getLayoutId() = R.layout.activity_reset_pwd

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)

        (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = "找回密码"
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setImageResource(R.mipmap.ic_back)
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setOnClickListener { finish() }
        RxTool.rxClick(tvValidCode, object : Callback<Any> {
            override fun call(vararg os: Any) {
                val phone = etPhone.text.toString()
                // A blank phone (empty or only whitespace) shows the field's hint as a toast
                // instead of sending a request.
                if (phone.isBlank()) toast(etPhone.hint) else fetchSMSCode(phone)
            }
        })
        RxTool.rxClick(btnSubmit, object : Callback<Any> {
            override fun call(vararg os: Any) {
                val phone = etPhone.text.toString()
                val code = etCode.text.toString()
                val pwd = etPwd.text.toString()
                // Fields are checked in order phone, code, password; only the first blank one's
                // hint is shown, and nothing is sent.
                when {
                    phone.isBlank() -> toast(etPhone.hint)
                    code.isBlank() -> toast(etCode.hint)
                    pwd.isBlank() -> toast(etPwd.hint)
                    else -> modifyPassword(phone,code,pwd)
                }
            }
        })
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from updating views after the activity is gone.
        countDown.cancel()
        super.onDestroy()
    }

    private fun fetchSMSCode(phone: String) {
        if (CommonUtil.isNetworkConnected()) {
            HttpHelper.fetchSMSCode(phone, "2").subscribe(HttpSubsciber(object : HttpCallback<Any>() {
                override fun onError(vararg msg: String) {
                    toast(msg[1])
                }

                override fun onSuccess(t: Any) {
                    // The label is blanked until the countdown's ticks write the remaining
                    // seconds.
                    tvValidCode.text = ""
                    countDown.start()
                }
            }, lifecycle))
        } else {
            toast(getString(R.string.common_net_error_p))
        }
    }

    private fun modifyPassword(phone: String, smscode: String, password: String) {
        if (CommonUtil.isNetworkConnected()) {
            HttpHelper.modifyPassword(phone,smscode,password).subscribe(HttpSubsciber(object : HttpCallback<UserBean>() {
                override fun onError(vararg msg: String) {
                    toast(msg[1])
                }

                override fun onSuccess(t: UserBean) {
                    // The returned UserBean is not used; a successful reset just closes this
                    // screen.
                    finish()
                }
            }, lifecycle))
        } else {
            toast(getString(R.string.common_net_error_p))
        }
    }
}
