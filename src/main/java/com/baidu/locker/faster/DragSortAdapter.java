/*
 * Operations a drag-reorderable grid adapter must offer.
 */
package com.baidu.locker.faster;

public interface DragSortAdapter {

  public void moveItem(int oldPosition, int newPosition);
  public void sortItems();
  public void setHiddenPosition(int position);
}
