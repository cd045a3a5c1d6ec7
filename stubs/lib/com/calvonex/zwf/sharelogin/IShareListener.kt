// Stand-in for the sign-in/share services (com.calvonex.zwf.sharelogin): plain stand-in, acts as if the
// platform's app is installed and the user agreed.
package com.calvonex.zwf.sharelogin

interface IShareListener {
    fun onSuccess()

    fun onCancel()

    fun onError(msg: String?)
}
