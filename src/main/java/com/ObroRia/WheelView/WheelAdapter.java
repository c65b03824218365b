package com.ObroRia.WheelView;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
    /** Number of items. */
    int getItemsCount();

    /** Label of the item at index. */
    String getItem(int index);

    /** Length in characters of the widest label, used to size the wheel. */
    int getMaximumLength();
}
