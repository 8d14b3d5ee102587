package com.galbevio.ykt.util;

import java.util.ArrayList;

/**
 * A list that also remembers which of its elements is selected (by position, 0 at first).
 */
public class SelectableList<T> extends ArrayList<T> {

    private int selectPosition;

    public SelectableList() {
    }

    public SelectableList(final int initialCapacity) {
        super(initialCapacity);
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(final int selectPosition) {
        this.selectPosition = selectPosition;
    }
}
