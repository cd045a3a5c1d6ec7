// Stand-in for the sign-in/share services (com.calvonex.zwf.sharelogin): plain stand-in, acts as if the
// platform's app is installed and the user agreed.
package com.calvonex.zwf.sharelogin.uinfo

/** The platform profile of a signed-in user. */
class AuthUserInfoBean {
    var userId: String? = null
    var nickname: String? = null
    var headImgUrl: String? = null
}
