// Stand-in for Banner 1.4.x (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner

object BannerConfig {
    /** Banner styles. */
    const val NOT_INDICATOR = 0
    const val CIRCLE_INDICATOR = 1

    /** Indicator gravities. */
    const val LEFT = 5
    const val CENTER = 6
    const val RIGHT = 7
}
