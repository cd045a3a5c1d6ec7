// Stand-in for TileView (com.qozix.tileview): small working replacement of the members this app calls.
package com.qozix.tileview.tiles;

/**
 * One 256x256 tile of a detail level: its column and row, and the level's data (for this app a
 * URL pattern whose two %d take the column and the row).
 */
public class Tile {
    public static final int SIZE = 256;

    private final int column, row;
    private final Object data;

    public Tile(int column, int row, Object data) {
        this.column = column;
        this.row = row;
        this.data = data;
    }

    public int getColumn() { return column; }

    public int getRow() { return row; }

    public Object getData() { return data; }
}
