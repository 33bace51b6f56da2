package com.alnedex.hmreader.app.shelf.adapter;

import android.widget.CheckBox;

/**
 * A tap on a cell in edit mode: the same as a tap on its check box.
 */
class ShelfItemClickListener extends ShelfCheckListener {

    ShelfItemClickListener(ShelfAdapter adapter, int position, CheckBox checkBox) {
        super(adapter, position, checkBox);
    }
}
