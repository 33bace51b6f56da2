/*
 * Feeds the batch download grid. Each position holds a chapter count from startChapter, drawn as a
 * batch_grid_item TextView with the free-chapters label for 0 or a next-n label otherwise, plus a
 * price line from any matching charge info. Charge infos arrive later through setChargeInfos, and
 * the selection starts empty and is set by position. On every getView, a cell's enabled state is
 * worked out again from ChapterCacheManager.
 */
package com.alnedex.hmreader.app.book.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ChaptersChargeInfo;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.common.cache.ChapterCacheManager;
import com.iflytek.lab.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The batch download's sizes from the start chapter: the next n chapters (0: the free ones before
 * the first charged chapter), with the price of those that have one. A size whose chapters are
 * all kept already cannot be picked.
 */
public class ChapterGridAdapter extends BaseAdapter {

    private final Activity activity;
    private final Book book;
    private final TextChapter startChapter;
    private final List<Integer> counts;
    private List<ChaptersChargeInfo> chargeInfos = new ArrayList<>();
    /**
     * -1 means no selection; getSelectedCount maps it to null.
     */
    private int selectedPosition = -1;

    public ChapterGridAdapter(Activity activity, Book book, TextChapter startChapter, List<Integer> counts) {
        this.activity = activity;
        this.book = book;
        this.startChapter = startChapter;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        return counts.size();
    }

    @Override
    public Object getItem(int position) {
        return counts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The selected size; null for none. */
    public Integer getSelectedCount() {
        return selectedPosition < 0 ? null : counts.get(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public boolean isItemDisabled(int position) {
        // A count of 0 stands for the free chapters: startChargeChapter minus the start id, so
        // "21" and a start chapterId of 15 give 6 and check chapters 15 to 20. A result of zero or
        // less skips the loop and returns true.
        int count = counts.get(position) == 0 ? NumberUtils.parseInt(book.startChargeChapter, 0) - startChapter.chapterId : counts.get(position);
        for (int i = 0; i < count; i++) {
            // Chapter ids are taken as consecutive from the start chapter. The first uncached one
            // ends the check with the cell enabled.
            if (!ChapterCacheManager.getInstance().isChapterCached(book.getBookId(), startChapter.chapterId + i)) {
                return false;
            }
        }
        return true;
    }

    public void setChargeInfos(List<ChaptersChargeInfo> chargeInfos) {
        // The list starts empty, so cells show no price until this is called. Each call redraws
        // the grid.
        this.chargeInfos = chargeInfos;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : View.inflate(activity, R.layout.batch_grid_item, null));
        int count = counts.get(position);
        String text = count == 0 ? activity.getString(R.string.download_free_chapters) : activity.getString(R.string.scope_next_chapters, count);
        // Every charge info with this downChapters and at least one charged chapter adds a line.
        // The promotion price wins when it parses, then totalPrice, then 0: an unparsable
        // promotion price with totalPrice "3.5" shows 3.5.
        for (ChaptersChargeInfo info : chargeInfos) {
            if (info.downChapters == count && info.chargeChapters > 0) {
                text += "\n" + activity.getString(book.isVt9Book() ? R.string.pay_price_vt9_value : R.string.pay_price_value,
                        NumberUtils.parseFloat(info.totalPromotionPrice, NumberUtils.parseFloat(info.totalPrice, 0)));
            }
        }
        view.setText(text);
        view.setActivated(position == selectedPosition);
        view.setEnabled(!isItemDisabled(position));
        return view;
    }
}
