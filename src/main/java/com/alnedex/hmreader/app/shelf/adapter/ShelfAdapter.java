/*
 * Binds shelf entries to grid cells and keeps one selection flag per list position in
 * checkedStates. That array is rebuilt to the list's length whenever the list is replaced or
 * entries are deleted. convert draws each cell by the entry's showType: 0 for operation content, 1
 * for a book, and an entry with neither book nor content as an empty placeholder. In edit mode
 * ShelfCheckListener and ShelfItemClickListener work on the same flags and report counts back
 * through ShelfActionView. deleteSelected turns the set flags into local removals, a
 * BuyRecordManager delete and a server delete through ShelfDeletePresenter.
 */
package com.alnedex.hmreader.app.shelf.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.iflytek.util.common.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.OperationPosition;
import com.alnedex.hmreader.app.bean.OppAct;
import com.alnedex.hmreader.app.bean.OppContent;
import com.alnedex.hmreader.app.bean.ShelfInfo;
import com.alnedex.hmreader.app.mine.presenter.OppContentManager;
import com.alnedex.hmreader.app.shelf.presenter.ShelfDeletePresenter;
import com.alnedex.hmreader.app.shelf.view.ShelfActionView;
import com.alnedex.hmreader.app.shelf.view.ShelfDeleteView;
import com.alnedex.hmreader.common.adapter.CommonAdapter;
import com.alnedex.hmreader.common.adapter.ViewHolder;
import com.alnedex.hmreader.common.db.BuyRecordManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 书架书籍
 */
public class ShelfAdapter extends CommonAdapter<ShelfInfo> implements ShelfDeleteView {

    /**
     * Host callbacks; package-visible so ShelfCheckListener can report the selected count.
     */
    ShelfActionView shelfActions;
    ShelfDeletePresenter deletePresenter;
    private boolean editMode;

    /**
     * Indexed by list position, so its length must match dataList; listeners read and flip it
     * directly.
     */
    boolean checkedStates[];

    public ShelfAdapter(Context context, List<ShelfInfo> shelfInfos, int layoutId, ShelfActionView shelfActions) {
        super(context, shelfInfos, layoutId);
        checkedStates = new boolean[shelfInfos.size()];
        this.shelfActions = shelfActions;
        // The presenter reports back through this adapter's ShelfDeleteView methods, which do
        // nothing here.
        this.deletePresenter = new ShelfDeletePresenter(this);
    }

    public void setShelfInfos(List<ShelfInfo> shelfInfos) {
        this.dataList = shelfInfos;
        // A new list discards every selection, since old positions no longer map to the same
        // entries.
        checkedStates = new boolean[dataList.size()];
        notifyDataSetChanged();
    }

    /**
     * 删除选中项
     */
    public void deleteSelected() {
        List<ShelfInfo> deletedShelfInfos = new ArrayList<>();
        List<Book> deletedBooks = new ArrayList<>();
        List<OppContent> deleteOppContents = new ArrayList<>();

        if (checkedStates != null) {
            for (int i = 0; i < checkedStates.length; i++) {
                if (checkedStates[i]) {
                    ShelfInfo info = dataList.get(i);
                    if (info != null) {
                        deletedShelfInfos.add(info);
                    }
                    Book deletedBook = info.book;
                    // Entries whose book id is empty leave the list but are not sent to the server
                    // or to BuyRecordManager.
                    if (deletedBook != null && !deletedBook.getBookId().equals("")) {
                        deletedBooks.add(deletedBook);
                    }
                    OppContent oppContent = info.oppContent;
                    if (oppContent != null) {
                        // Deleted content is marked hidden before being passed to
                        // OppContentManager at the end.
                        oppContent.isShow = false;
                        deleteOppContents.add(oppContent);
                    }
                    checkedStates[i] = false;
                }
            }
            BuyRecordManager.getInstance().deleteBooks(deletedBooks);
            // Removal happens after the loop so indices into dataList stay valid while the flags
            // are read.
            dataList.removeAll(deletedShelfInfos);
            deletePresenter.delete(buildDeleteParams(deletedBooks));
            // The list is now shorter, so a fresh array keeps flags aligned with the remaining
            // positions.
            checkedStates = new boolean[dataList.size()];
            clearSelection();
            // The host leaves edit mode here; ShelfFragment's onDeleteCompleted calls
            // exitEditMode.
            shelfActions.onDeleteCompleted();
            OppContentManager.updateOppContents(OperationPosition.POSID_TYPE_SHELF_BOOKS, deleteOppContents);
        }
    }

    /**
     * Builds indexed form keys: books with ids a and b give delBooks[0].bookId=a and
     * delBooks[1].bookId=b; an empty list gives an empty map.
     */
    public Map<String, Object> buildDeleteParams(List<Book> deletedBooks) {
        Map<String, Object> params = new HashMap<>();
        for (int j = 0; j < deletedBooks.size(); j++) {
            params.put("delBooks[" + j + "].bookId", deletedBooks.get(j).getBookId());
        }
        return params;
    }

    /**
     * Clears every flag except the last index, which in ShelfFragment.fillShelf holds the appended
     * placeholder entry; for five flags, indices 0 to 3 are cleared.
     */
    public void clearSelection() {
        if (checkedStates != null) {
            for (int i = 0; i < checkedStates.length; i++) {
                if (i != checkedStates.length - 1) {
                    checkedStates[i] = false;
                }
            }
        }
    }

    public List<ShelfInfo> getShelfInfos() {
        return dataList;
    }

    /**
     * Sets flags 0 to length-2 only, so the trailing placeholder is never counted; four books plus
     * the placeholder give a selected count of 4.
     */
    public void selectAll() {
        if (checkedStates != null) {
            for (int i = 0; i < checkedStates.length; i++) {
                if (i != checkedStates.length - 1) {
                    checkedStates[i] = true;
                }
            }
        }
    }

    public int getSelectedCount() {
        int count = 0;
        if (checkedStates != null) {
            for (int i = 0; i < checkedStates.length; i++) {
                if (checkedStates[i]) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the entry's showType; fillShelf gives the placeholder 0.
        return dataList.get(position).showType;
    }

    @Override
    public void onDeleteSuccess() {

    }

    @Override
    public void onDeleteFailure() {

    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * The caller's array replaces the current one; it must be at least as long as the list, since
     * convert and ShelfCheckListener index it by position.
     */
    public void setCheckedStates(boolean checkedStates[]) {
        this.checkedStates = checkedStates;
    }

    @Override
    public void convert(ViewHolder holder, ShelfInfo shelfInfo, int position) {
        RelativeLayout shelfLayout = (RelativeLayout) holder.getView(R.id.shelf_layout);
        ImageView bgView = (ImageView) shelfLayout.findViewById(R.id.bg);
        TextView bookNameView = (TextView) shelfLayout.findViewById(R.id.book_name);
        TextView bookRecommendView = (TextView) shelfLayout.findViewById(R.id.isShowRecommend);
        SimpleDraweeView coverImageView = (SimpleDraweeView) shelfLayout.findViewById(R.id.msgImage);
        ImageView listenTipView = (ImageView) shelfLayout.findViewById(R.id.listen_tag);
        ImageView updateTipView = (ImageView) shelfLayout.findViewById(R.id.update_tag);
        ImageView offShelfTipView = (ImageView) shelfLayout.findViewById(R.id.off_shelf_tag);
        CheckBox checkBox = (CheckBox) shelfLayout.findViewById(R.id.delete_select);

        // Only entries with a book or content get a visible background and content binding;
        // anything else falls to the placeholder branch below.
        if (shelfInfo != null && (shelfInfo.book != null || shelfInfo.oppContent != null)) {
            bgView.setVisibility(View.VISIBLE);
            int showType = getItemViewType(position);
            switch (showType) {
                case 0:
                    OppContent oppContent = shelfInfo.oppContent;
                    OppAct activity = oppContent.activity;
                    // Content cells hide all book tags and show the recommend badge only when the
                    // activity asks for its icon.
                    if (activity != null) {
                        listenTipView.setVisibility(View.GONE);
                        updateTipView.setVisibility(View.GONE);
                        offShelfTipView.setVisibility(View.GONE);
                        if (activity.title != null) {
                            bookNameView.setText(activity.title);
                        }
                        loadCover(activity.absoluteCoverUrl(), coverImageView);

                        if (activity.isShowIcon) {
                            bookRecommendView.setVisibility(View.VISIBLE);
                        }else {
                            bookRecommendView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 1:
                    Book book = shelfInfo.book;
                    // A book with an empty id or name leaves the tags, name and cover as they
                    // were.
                    if (book != null && !"".equals(book.getBookId()) && !"".equals(book.getName())) {
                        int readType = book.getReadType();
                        // Audio and TTS read types both get the listen tag.
                        if (readType == Book.BOOK_READ_TYPE_AUDIO || readType == Book.BOOK_READ_TYPE_TTS) {
                            listenTipView.setVisibility(View.VISIBLE);
                        } else {
                            listenTipView.setVisibility(View.GONE);
                        }

                        if (book.getUpdateStatus()) {
                            updateTipView.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE rather than GONE keeps the update tag's space in the
                            // layout.
                            updateTipView.setVisibility(View.INVISIBLE);
                        }

                        if (Book.OFF_THE_SHELF.equals(book.getOffShelf())) {
                            offShelfTipView.setVisibility(View.VISIBLE);
                        }else {
                            offShelfTipView.setVisibility(View.GONE);
                        }

                        bookRecommendView.setVisibility(View.GONE);
                        bookNameView.setText(book.getName());

                        loadCover(book.absoluteCoverUrl(), coverImageView);
                    }
                    break;
            }
            if (editMode) {
                checkBox.setVisibility(View.VISIBLE);
                // The flag shown is the one at this position; setEditMode itself does not redraw,
                // so callers follow it with notifyDataSetChanged.
                checkBox.setChecked(checkedStates[position]);
            } else {
                checkBox.setVisibility(View.GONE);
            }

            // A new listener per bind captures the current position, so a recycled cell toggles
            // the right flag.
            checkBox.setOnClickListener(new ShelfCheckListener(this, position, checkBox));
            // In edit mode a tap anywhere on the cell goes to ShelfItemClickListener; otherwise
            // the layout is only made non-clickable.
            if (editMode) {
                shelfLayout.setOnClickListener(new ShelfItemClickListener(this, position, checkBox));
            } else {
                shelfLayout.setClickable(false);
            }
        } else {
            bookRecommendView.setVisibility(View.GONE);
            listenTipView.setVisibility(View.GONE);
            updateTipView.setVisibility(View.INVISIBLE);
            offShelfTipView.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
            coverImageView.setImageURI(Uri.parse("res://" + IflyHelper.getPackageName() + "/2130837883"));
            coverImageView.setBackgroundResource(0);
            bgView.setVisibility(View.INVISIBLE);
            bookNameView.setText("");
            shelfLayout.setClickable(false);
        }
    }

    /**
     * 加载封面
     * @param coverUrl
     * @param coverImageView
     */
    public static void loadCover(String coverUrl, final SimpleDraweeView coverImageView) {
        try {
            // A blank URL becomes a null source URI instead of parsing an empty string.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(StringUtils.isBlank(coverUrl) ? null : Uri.parse(coverUrl)).build();
            // Passing the view's current controller as the old one lets Fresco reuse it; any
            // exception during setup is swallowed.
            coverImageView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(coverImageView.getController()).setControllerListener(new BaseControllerListener()).build());
        } catch (Exception e) {
            //ignore exception
        }
    }

}
