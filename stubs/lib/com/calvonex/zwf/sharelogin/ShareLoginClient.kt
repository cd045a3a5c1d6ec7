// Stand-in for the sign-in/share services (com.calvonex.zwf.sharelogin): plain stand-in, acts as if the
// platform's app is installed and the user agreed.
package com.calvonex.zwf.sharelogin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.calvonex.zwf.sharelogin.content.ShareContent
import java.util.UUID

/**
 * Every platform app counts as installed and the user always agrees: login ("QQ", "WX", "WB")
 * issues a fresh token and a user id made for that platform ("<platform>-openid-<n>"); share to a
 * known target reports success. Results come on the main thread, as from the platform's app.
 */
object ShareLoginClient {
    private val main = Handler(Looper.getMainLooper())
    private val loginPlatforms = setOf("QQ", "WX", "WB")
    private val shareTargets = setOf("QQ_ZONE", "QQ_FRIEND", "WEIBO_TIME_LINE", "WEIXIN_FRIEND", "WEIXIN_FRIEND_ZONE")
    private var issued = 0

    /** Token -> (platform, user id) of every login so far; the profile service checks against it. */
    internal val sessions = mutableMapOf<String, Pair<String, String>>()

    @JvmStatic
    fun isQQInstalled(context: Context) = true

    @JvmStatic
    fun isWBInstalled(context: Context) = true

    @JvmStatic
    fun isWXInstalled(context: Context) = true

    @JvmStatic
    fun login(activity: Activity, platform: String, listener: ILoginListener) {
        if (platform !in loginPlatforms) {
            main.post { listener.onError("unknown platform $platform") }
            return
        }
        val token = UUID.randomUUID().toString()
        val uid = "${platform.lowercase()}-openid-${++issued}"
        sessions[token] = platform to uid
        main.post { listener.onSuccess(token, uid, 7200L) }
    }

    @JvmStatic
    fun share(activity: Activity, platform: String, content: ShareContent, listener: IShareListener) {
        main.post {
            if (platform in shareTargets) listener.onSuccess() else listener.onError("unknown platform $platform")
        }
    }
}
