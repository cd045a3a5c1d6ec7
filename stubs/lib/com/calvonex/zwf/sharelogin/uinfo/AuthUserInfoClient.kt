// Stand-in for the sign-in/share services (com.calvonex.zwf.sharelogin): plain stand-in, acts as if the
// platform's app is installed and the user agreed.
package com.calvonex.zwf.sharelogin.uinfo

import android.os.Handler
import android.os.Looper
import com.calvonex.zwf.sharelogin.ShareLoginClient

/**
 * The profile behind a token that ShareLoginClient.login issued for that platform and user id:
 * a nickname and a picture address made from the user id. Any other token is refused.
 */
object AuthUserInfoClient {
    private val main = Handler(Looper.getMainLooper())

    interface UserInfoCallback {
        fun onSuccess(userInfo: AuthUserInfoBean)

        fun onError(msg: String)
    }

    @JvmStatic
    fun getUserInfo(platform: String, accessToken: String, uId: String, callback: UserInfoCallback) {
        val session = ShareLoginClient.sessions[accessToken]
        main.post {
            if (session != platform to uId) {
                callback.onError("invalid access token")
            } else {
                val number = uId.substringAfterLast('-')
                callback.onSuccess(AuthUserInfoBean().apply {
                    userId = uId
                    nickname = "$platform user $number"
                    headImgUrl = "http://avatar.${platform.lowercase()}.example/$uId.png"
                })
            }
        }
    }
}
