// Stand-in for Banner 1.4.x (com.youth.banner): small working replacement of the members this app calls.
package com.youth.banner.loader

import android.content.Context
import android.widget.ImageView

abstract class ImageLoader : ImageLoaderInterface<ImageView> {
    override fun createImageView(context: Context): ImageView = ImageView(context)
}
