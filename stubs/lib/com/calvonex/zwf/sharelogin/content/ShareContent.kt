// Stand-in for the sign-in/share services (com.calvonex.zwf.sharelogin): plain stand-in, acts as if the
// platform's app is installed and the user agreed.
package com.calvonex.zwf.sharelogin.content

/** A web page to share: title, text, the page's address, a picture's address and a thumbnail. */
class ShareContent(
    val title: String,
    val text: String,
    val url: String,
    val imageUrl: String,
    val thumbBmpBytes: ByteArray
)
