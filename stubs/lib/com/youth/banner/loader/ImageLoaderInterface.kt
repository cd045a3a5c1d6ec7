// Stand-in for Banner 1.4.x (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner.loader

import android.content.Context
import android.view.View

/** Makes the view of one banner page and fills it with the image at path. */
interface ImageLoaderInterface<T : View> {
    fun createImageView(context: Context): T

    fun displayImage(context: Context, path: Any, imageView: T)
}
