/*
 * Toggles the adapter's selection flag for the cell's bound position, mirrors it on the checkbox
 * and reports the new selected count to the host.
 */
package com.alnedex.hmreader.app.shelf.adapter;

import android.view.View;
import android.widget.CheckBox;

class ShelfCheckListener implements View.OnClickListener {
    final ShelfAdapter adapter;
    final int position;
    final CheckBox checkBox;

    ShelfCheckListener(ShelfAdapter adapter, int position, CheckBox checkBox) {
        this.adapter = adapter;
        this.position = position;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View v) {
        // The position is fixed at bind time and indexes checkedStates directly.
        this.adapter.checkedStates[this.position] = !this.adapter.checkedStates[this.position];
        this.checkBox.setChecked(this.adapter.checkedStates[this.position]);
        this.adapter.shelfActions.updateSelectedCount(this.adapter.getSelectedCount());
    }
}
