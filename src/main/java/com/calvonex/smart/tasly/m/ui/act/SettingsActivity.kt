/*
 * Settings screen built on CheckUpdateActivity that wires a title bar, a version label and four
 * click-debounced actions. The actions are login/logout, language, update check and cache
 * clearing. The logout row appears only when the app language is Chinese. Its label is refreshed
 * in onResume, so it reflects any change made in LoginActivity.
 */
package com.calvonex.smart.tasly.m.ui.act

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvonex.basicservice.project.config.AppConfig
import com.calvonex.basicservice.template.tool.CommonUtil
import com.calvonex.basicservice.project.config.UserInfo
import com.calvonex.basicservice.template.checkupdate.CheckUpdateActivity
import com.calvonex.basicservice.template.tool.Callback
import com.calvonex.basicservice.template.tool.RxTool
import com.calvonex.smart.tasly.m.R
import com.calvonex.smart.tasly.m.dailog.showClearCacheDialog
import com.calvonex.zwf.commonutil.AppUtil
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_settings.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class SettingsActivity : CheckUpdateActivity() {

    override fun initData() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
        (findViewById<View>(com.calvonex.basiclib.R.id.tvTitle) as TextView).text = getString(R.string.settings)
        (findViewById<View>(R.id.tvVersion) as TextView).text = "V${AppUtil.getVersionName(this)}"
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setImageResource(R.mipmap.ic_back)
        (findViewById<View>(com.calvonex.basicres.R.id.ivLeft) as ImageView).setOnClickListener { finish() }

        RxTool.rxClick(tvLogout, object : Callback<Any> {
            override fun call(vararg args: Any) {
                if (UserInfo.isLogin) {
                    // Logging out resets the flag and clears the stored token.
                    UserInfo.isLogin = false
                    UserInfo.api_token = ""
                    // The label is recomputed right after the flag is reset, so it switches to the
                    // login text at once.
                    tvLogout.text = if (UserInfo.isLogin) "退出登录" else "登录"
                } else {
                    // Not logged in opens LoginActivity; the label is updated by onResume on
                    // return.
                    startActivity<LoginActivity>()
                }
            }
        })
        RxTool.rxClick(tvLangSet, object : Callback<Any> {
            override fun call(vararg args: Any) {
                startActivity<LanguageActivity>()
            }
        })
        RxTool.rxClick(llVersion, object : Callback<Any> {
            override fun call(vararg args: Any) {
                // Delegates to the inherited update check, passing the configured device number.
                askPermissionForUpdate(true, AppConfig.deviceno)
            }
        })

        RxTool.rxClick(tvClearCache, object : Callback<Any> {
            override fun call(vararg args: Any) {
                showClearCacheDialog(supportFragmentManager, object : Callback<Int> {
                    // Runs only when the clear-cache dialog reports confirmation through this
                    // callback.
                    override fun call(vararg args: Int?) {
                        // deleteRecursively removes the cache directory together with all its
                        // contents.
                        cacheDir.deleteRecursively()
                        toast(getString(R.string.clear_cache_succeed))
                    }
                })
            }
        })

        // Hidden for every non-Chinese language setting, so the login state cannot be changed from
        // here then.
        tvLogout.visibility = if (AppConfig.language == CommonUtil.LANG_CHINESE) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the screen, so the label tracks UserInfo.isLogin after a login
        // elsewhere.
        tvLogout.text = if (UserInfo.isLogin) "退出登录" else "登录"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }
}
