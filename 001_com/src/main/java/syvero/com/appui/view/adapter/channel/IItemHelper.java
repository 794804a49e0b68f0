/*
 * Callbacks reporting a row dragged from one position to another, or a row swiped away at a
 * position.
 */
package syvero.com.appui.view.adapter.channel;

/**
 * 列表项拖动排序、滑动删除的回调。
 */
public interface IItemHelper {

    void itemMoved(int oldPosition, int newPosition);

    void itemDismiss(int position);
}
