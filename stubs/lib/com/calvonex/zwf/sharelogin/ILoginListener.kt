// Stand-in for the sign-in/share services (com.calvonex.zwf.sharelogin): plain stand-in, acts as if the
// platform's app is installed and the user agreed.
package com.calvonex.zwf.sharelogin

interface ILoginListener {
    fun onSuccess(accessToken: String, uId: String, expiresIn: Long)

    fun onError(errorMsg: String?)

    fun onCancel()
}
