/*
 * Holds one gesture grid cell: its position, draw order and a 1-based index mapped onto three
 * columns; index 5 gives row 1, column 1.
 */
package com.baidu.locker.unlock.gesture.model;

public final class GridCell {
	public int order = 0;
	public int index = 0;
	public float x, y;
	public static int STATE_IDLE = 0;
	public static int STATE_DRAWN = 1;
	public static int STATE_ERROR = 2;

	public GridCell() {

	}

	public GridCell(float x, float y, int index) {
		this.x = x;
		this.y = y;
		this.index = index;
	}

	public int getRow() {
		return (index - 1) / 3;
	}

	public int getColumn() {
		return (index - 1) % 3;
	}
}
