/*
 * Login screen that wires click handlers for registration, password reset, phone-and-password
 * login and three third-party logins. Password login checks that both fields are non-blank and
 * then calls the two-argument login. Third-party login runs doLogin, then loadUserInfo, then the
 * four-argument login: platform authorization first, then a profile fetch, then the server login.
 * Both login overloads check connectivity and bind the request to the activity lifecycle. On
 * success they write uid and api_token into the shared UserInfo, set isLogin, post a LoginEvent on
 * RxBus and close the screen.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.view.View
import android.widget.ImageView
import com.calvonex.basicres.R
import com.calvonex.basicservice.project.config.UserInfo
import com.calvonex.basicservice.template.base.BaseActivity
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.basicservice.template.tool.Callback
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.template.tool.RxBus
import com.calvonex.basicservice.template.tool.RxTool
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tsl.m.bean.LoginEvent
import com.calvonex.smart.tsl.m.bean.UserBean
import com.calvonex.zwf.sharelogin.ILoginListener
import com.calvonex.zwf.sharelogin.ShareLoginClient
import com.calvonex.zwf.sharelogin.uinfo.AuthUserInfoBean
import com.calvonex.zwf.sharelogin.uinfo.AuthUserInfoClient
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity() {


    /**
     * Makes the status bar transparent with dark icons, then gives the shared ivLeft view from the
     * basic resources this module's back icon and a finish action.
     */
    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        (findViewById<View>(R.id.ivLeft) as ImageView).setImageResource(com.calvonex.smart.tasly.m.R.mipmap.ic_back)
        (findViewById<View>(R.id.ivLeft) as ImageView).setOnClickListener { finish() }
        //register
        RxTool.rxClick(tvTip, object : Callback<Any> {
            override fun call(vararg params: Any) {
                startActivity<RegisterActivity>()
            }
        })
        //forget password
        RxTool.rxClick(tvForgetPwd, object : Callback<Any> {
            override fun call(vararg params: Any) {
                startActivity<ResetPwdActivity>()
            }
        })
        //login
        RxTool.rxClick(btnLogin, object : Callback<Any> {
            override fun call(vararg params: Any) {
                val userName = etPhone.text.toString()
                val userPwd = etPwd.text.toString()
                when {
                    // The phone field is checked before the password, so when both are empty only
                    // the phone hint is shown. Each field's hint text doubles as the error
                    // message.
                    userName.isBlank() -> toast(etPhone.hint)
                    userPwd.isBlank() -> toast(etPwd.hint)
                    else -> login(userName, userPwd)
                }
            }
        })


        // Each social icon checks that its app is installed before starting authorization.
        // Otherwise it only shows a toast.
        RxTool.rxClick(ivQQ, object : Callback<Any> {
            override fun call(vararg params: Any) {
                if (ShareLoginClient.isQQInstalled(this@LoginActivity)) {
                    doLogin("QQ")
                } else {
                    toast("未安装应用")
                }
            }

        })

        RxTool.rxClick(ivWX, object : Callback<Any> {
            override fun call(vararg params: Any) {
                if (ShareLoginClient.isWXInstalled(this@LoginActivity)) {
                    doLogin("WX")
                } else {
                    toast("未安装应用")
                }
            }

        })

        RxTool.rxClick(ivWB, object : Callback<Any> {
            override fun call(vararg params: Any) {
                if (ShareLoginClient.isWBInstalled(this@LoginActivity)) {
                    doLogin("WB")
                } else {
                    toast("未安装应用")
                }
            }

        })

    }

    /**
     * Starts platform authorization. A success hands the token and user id to loadUserInfo, and an
     * error toasts the message, or an empty string when it is null.
     */
    private fun doLogin(platform: String) {

        ShareLoginClient.login(this, platform, object : ILoginListener {
            override fun onSuccess(accessToken: String, uId: String, expiresIn: Long) {
                loadUserInfo(platform, accessToken, uId)
            }

            override fun onError(errorMsg: String?) {
                toast(errorMsg ?: "")
            }

            // Cancelling does nothing, so the user stays on this screen with no message.
            override fun onCancel() {

            }

        })
    }

    /**
     * Fetches the platform profile with the token and user id from authorization, then sends the
     * id, nickname and avatar URL to the server login.
     */
    private fun loadUserInfo(platform: String, accessToken: String, uId: String) {
        AuthUserInfoClient.getUserInfo(
            platform,
            accessToken,
            uId,
            object : AuthUserInfoClient.UserInfoCallback {
                override fun onSuccess(userInfo: AuthUserInfoBean) {
                    login(
                        userInfo.userId!!,
                        platform.toLowerCase(),
                        userInfo.nickname!!,
                        userInfo.headImgUrl!!
                    )
                }

                override fun onError(msg: String) {
                    toast(msg)
                }

            })
    }

    /**
     * Password login. With no network it only toasts the common network-error string and sends no
     * request.
     */
    private fun login(phone: String, password: String) {
        if (CommonUtil.isNetworkConnected()) {
            HttpHelper.login(phone, password).subscribe(HttpSubsciber<UserBean>(object :
                HttpCallback<UserBean>() {
                override fun onSuccess(t: UserBean) {
                    // The stored uid and token are what later requests read from UserInfo. The
                    // LoginEvent is posted before finish so other screens can react to the new
                    // login state.
                    UserInfo.uid = t.uid
                    UserInfo.api_token = t.api_token
                    UserInfo.isLogin = true
                    RxBus.post(LoginEvent())
                    finish()
                }

                override fun onError(vararg msg: String) {
                    // Shows the second string passed to onError as the toast text.
                    toast(msg[1])
                }
            }, this.lifecycle))

        } else {
            toast(getString(com.calvonex.smart.tasly.m.R.string.common_net_error_p))
        }
    }

    /**
     * Third-party login keyed by the platform's user id. Its success and error handling is the
     * same as the password overload.
     */
    private fun login(openId: String, from: String, nickname: String, avatar: String) {
        if (CommonUtil.isNetworkConnected()) {
            HttpHelper.login(openId, from, nickname, avatar).subscribe(HttpSubsciber<UserBean>(object :
                HttpCallback<UserBean>() {
                override fun onSuccess(t: UserBean) {
                    UserInfo.uid = t.uid
                    UserInfo.api_token = t.api_token
                    UserInfo.isLogin = true
                    RxBus.post(LoginEvent())
                    finish()
                }

                override fun onError(vararg msg: String) {
                    toast(msg[1])
                }
            }, this.lifecycle))

        } else {
            toast(getString(com.calvonex.smart.tasly.m.R.string.common_net_error_p))
        }
    }

    /**
     * Supplies the layout that BaseActivity inflates for this screen.
     */
    override fun getLayoutId() = com.calvonex.smart.tasly.m.R.layout.activity_login

}
