// Stand-in for Banner 1.4.x (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner.listener

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}
