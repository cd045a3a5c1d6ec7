/*
 * Builds the profile tab. On first data setup it binds tap handlers that open the login, register,
 * settings, questionnaire, likes, comments, trace and companion screens, then fetches the
 * questionnaire count. Each time the fragment becomes visible, it shows either the login and
 * register prompts or the nickname, based on UserInfo.isLogin. Logged-in users then get a detail
 * request whose response is copied into the shared UserInfo object before showUserInfo reads the
 * nickname and avatar back from it. Screens that need a session send logged-out users to
 * LoginActivity, and a "405" error clears the login flag.
 */
package com.calvonex.smart.tasly.m.ui.frg

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.calvonex.basicservice.project.bean.GroupInfo
import com.calvonex.basicservice.project.config.GroupConfig
import com.calvonex.basicservice.project.config.UserInfo
import com.calvonex.basicservice.template.base.BaseFragment
import com.calvonex.basicservice.template.http.HttpCallback
import com.calvonex.basicservice.template.http.HttpSubsciber
import com.calvonex.basicservice.template.tool.Callback
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.template.tool.RxTool
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.http.HttpHelper
import com.calvonex.smart.tasly.m.ui.act.LoginActivity
import com.calvonex.smart.tasly.m.ui.act.MyCommentActivity
import com.calvonex.smart.tasly.m.ui.act.MyLikeActivity
import com.calvonex.smart.tasly.m.ui.act.MyTraceActivity
import com.calvonex.smart.tasly.m.ui.act.QuestionnaireActivity
import com.calvonex.smart.tasly.m.ui.act.RegisterActivity
import com.calvonex.smart.tasly.m.ui.act.SettingsActivity
import com.calvonex.smart.tasly.m.ui.act.UserInfoActivity
import com.calvonex.smart.tsl.m.bean.UserDetailBean
import com.luojilab.component.componentlib.router.ui.UIRouter

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * function: 我的
 */
class MineFragment : BaseFragment() {
    companion object {
        /**
         * Attaches an empty Bundle as arguments; nothing else is passed in.
         */
        fun newInstance(): MineFragment {
            val args = Bundle()
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun initData() {
        // Each label is paired with its number view (for example tvLikeLabel and tvLikeNum) and
        // both run the same action, so either tap area works.
        RxTool.rxClick(view!!.findViewById(R.id.ivAvatar), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                // UserInfo.isLogin is read at tap time, not at binding time, so a login finished
                // later is honoured without rebinding.
                if (UserInfo.isLogin)
                    _mActivity.startActivity<UserInfoActivity>()
                else
                    _mActivity.startActivity<LoginActivity>()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvLogin), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                _mActivity.startActivity<LoginActivity>()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvRegister), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                _mActivity.startActivity<RegisterActivity>()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvSet), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                _mActivity.startActivity<SettingsActivity>()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvQueLabel), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                _mActivity.startActivity<QuestionnaireActivity>()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvQueNum), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                _mActivity.startActivity<QuestionnaireActivity>()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvLikeLabel), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                toMyLike()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvLikeNum), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                toMyLike()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvCmLabel), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                toMyComment()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvCmNum), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                toMyComment()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvTrace), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                toMyTrace()
            }
        })
        RxTool.rxClick(view!!.findViewById(R.id.tvCompanion), object : Callback<Any> {
            override fun call(vararg obj: Any) {
                toCompanion()
            }
        })
        // Runs only from initData and not from onSupportVisible, so the questionnaire count is not
        // refreshed when the tab becomes visible again.
        reqQueNum()
    }

    /**
     * 开启"同伴"页面
     */
    private fun toCompanion() {
        // Login is checked before the network, so logged-out users go to LoginActivity even
        // offline, while offline logged-in users get the network-error toast.
        if (UserInfo.isLogin) {
            if (CommonUtil.isNetworkConnected()) {
                val observable = HttpHelper.isInGroup(UserInfo.uid)
                val callback: HttpCallback<GroupInfo> = object : HttpCallback<GroupInfo>() {
                    override fun onSuccess(t: GroupInfo) {
                        // A blank group_number selects the entry route. Any other value is stored
                        // in GroupConfig.groupInfo before the group route opens.
                        if (t.group_number.isBlank()) {
                            //未加入
                            UIRouter.getInstance().openUri(_mActivity, "DDComp://companion/entry", null)
                        } else {
                            //已加入
                            GroupConfig.groupInfo = t
                            UIRouter.getInstance().openUri(_mActivity, "DDComp://companion/group", null)
                        }
                    }

                    override fun onError(vararg msg: String) {
                        // A first message of "405" is handled as an expired session: a toast,
                        // UserInfo.isLogin reset to false, then login. Any other error shows the
                        // second message.
                        if (msg[0] == "405") {
                            _mActivity.toast("登录过期，请重新登录")
                            UserInfo.isLogin = false
                            _mActivity.startActivity<LoginActivity>()
                        } else _mActivity.toast(msg[1])
                    }

                }
                // HttpSubsciber receives the fragment's lifecycle along with the callback.
                observable.subscribe(HttpSubsciber(callback, lifecycle))
            } else
                _mActivity.toast(_mActivity.getString(R.string.common_net_error_p))
        } else
            _mActivity.startActivity<LoginActivity>()
    }

    /**
     * 我的足迹
     */
    private fun toMyTrace() {
        // Uses the same login gate as toMyLike and toMyComment; only the target activity differs.
        if (UserInfo.isLogin)
            _mActivity.startActivity<MyTraceActivity>()
        else
            _mActivity.startActivity<LoginActivity>()
    }

    /**
     * 我的喜欢
     */
    private fun toMyLike() {
        if (UserInfo.isLogin)
            _mActivity.startActivity<MyLikeActivity>()
        else
            _mActivity.startActivity<LoginActivity>()
    }

    /**
     * 我的评论
     */
    private fun toMyComment() {
        if (UserInfo.isLogin)
            _mActivity.startActivity<MyCommentActivity>()
        else
            _mActivity.startActivity<LoginActivity>()
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    /**
     * 更新
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // INVISIBLE rather than GONE keeps each view's layout space, so switching login state does
        // not shift the rest of the screen.
        view!!.findViewById<View>(R.id.line).visibility = if (UserInfo.isLogin) View.INVISIBLE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvLogin).visibility = if (UserInfo.isLogin) View.INVISIBLE else View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvRegister).visibility = if (UserInfo.isLogin) View.INVISIBLE else View.VISIBLE
        // This condition is the inverse of the three above, so the nickname shows exactly when the
        // login prompts are hidden.
        view!!.findViewById<TextView>(R.id.tvNickname).visibility = if (!UserInfo.isLogin) View.INVISIBLE else View.VISIBLE
        // When logged out, the counters and avatar are reset to "0" and the default image, so data
        // from a previous session is not left on screen.
        if (UserInfo.isLogin)
            reqUserInfo()
        else {
            view!!.findViewById<TextView>(R.id.tvCmNum).text = "0"
            view!!.findViewById<TextView>(R.id.tvLikeNum).text = "0"
            view!!.findViewById<ImageView>(R.id.ivAvatar).setImageResource(R.mipmap.ic_default_avatar)
        }
    }

    /**
     * 请求答卷数量
     */
    private fun reqQueNum() {
        if (CommonUtil.isNetworkConnected()) {
            val observable = HttpHelper.reqQueNum()
            val callback: HttpCallback<Int> = object : HttpCallback<Int>() {
                override fun onSuccess(t: Int) {
                    // Appending "" does not change the text, so for example 3 is shown as "3".
                    view!!.findViewById<TextView>(R.id.tvQueNum).text = t.toString() + ""
                }

                override fun onError(vararg msg: String) {
                    // Errors only show a toast here; unlike the other requests, "405" gets no
                    // special handling.
                    _mActivity.toast(msg[1])
                }

            }
            observable.subscribe(HttpSubsciber(callback, lifecycle))
        }
    }

    /**
     * 请求用户信息
     */
    private fun reqUserInfo() {
        // When offline, showUserInfo renders whatever UserInfo already holds, and the comment and
        // like counters keep their previous text.
        if (CommonUtil.isNetworkConnected()) {
            val observable = HttpHelper.reqUserInfo()
            val callback: HttpCallback<UserDetailBean> = object : HttpCallback<UserDetailBean>() {
                override fun onSuccess(t: UserDetailBean) {
                    UserInfo.apply {
                        this.uid = t.uid
                        this.phone = t.phone
                        this.nickname = t.nickname
                        this.avatar = t.avatar
                        // A null or blank sex becomes -1; otherwise the string is parsed, so "1"
                        // becomes 1.
                        this.sex = if (t.sex.isNullOrBlank()) -1 else t.sex.toInt()
                        // The response's province is stored in UserInfo.address.
                        this.address = t.province
                        this.birthday = t.birthday
                    }
                    view!!.findViewById<TextView>(R.id.tvCmNum).text = "" + t.comment_count
                    view!!.findViewById<TextView>(R.id.tvLikeNum).text = "" + t.like_count
                    // Called after the UserInfo fields are assigned, because showUserInfo reads
                    // the nickname and avatar from UserInfo rather than from the response.
                    showUserInfo()
                }

                // Same expired-session handling as in toCompanion. Resetting isLogin means the
                // next onSupportVisible shows the login prompts.
                override fun onError(vararg msg: String) {
                    if (msg[0] == "405") {
                        _mActivity.toast("登录过期，请重新登录")
                        UserInfo.isLogin = false
                        _mActivity.startActivity<LoginActivity>()
                    } else _mActivity.toast(msg[1])
                }

            }
            observable.subscribe(HttpSubsciber(callback, lifecycle))
        } else
            showUserInfo()
    }

    private fun showUserInfo() {
        // Takes its values only from the shared UserInfo, so it shows whatever the last successful
        // reqUserInfo or an earlier login stored.
        view!!.findViewById<TextView>(R.id.tvNickname).text = UserInfo.nickname
        // The avatar URL is a fixed host prefix joined with UserInfo.avatar. The placeholder shows
        // while loading, CircleCrop crops the image to a circle, and Glide.with(this) ties the
        // load to the fragment's lifecycle.
        Glide.with(this)
                .load("http://app.example" + UserInfo.avatar)
                .apply(RequestOptions.placeholderOf(R.mipmap.ic_default_avatar))
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(view!!.findViewById<ImageView>(R.id.ivAvatar))
    }
}
