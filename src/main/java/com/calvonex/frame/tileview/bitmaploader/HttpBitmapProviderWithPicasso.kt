package com.calvonex.frame.tileview.bitmaploader

import android.content.Context
import android.graphics.Bitmap
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import com.squareup.picasso.Picasso
import java.util.Locale

/**
 * Loads a tile from the network through Picasso. The detail level's data is a URL pattern whose
 * two %d take the tile's column and row. Runs on the tile loader's background thread; null when
 * the tile cannot be had.
 */
class HttpBitmapProviderWithPicasso : BitmapProvider {

    override fun getBitmap(tile: Tile, context: Context): Bitmap? {
        val pattern = tile.data as? String ?: return null
        val url = String.format(Locale.US, pattern, tile.column, tile.row)
        return try {
            Picasso.with(context).load(url).get()
        } catch (e: Exception) {
            null
        }
    }
}
