// Stand-in for TileView (com.qozix.tileview): small working replacement of the members this app calls.
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

/** Loads the bitmap of one tile; called off the main thread. Null when it cannot be had. */
public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
