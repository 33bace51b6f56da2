package com.alnedex.hmreader.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.ReadTheme;
import com.alnedex.hmreader.app.bean.TextChapter;
import com.alnedex.hmreader.app.bean.TextChapterInfo;
import com.alnedex.hmreader.common.config.ReaderConfig;
import com.iflytek.lab.util.NumberUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reader's page: it shows one page of the current chapter as TextChapter lays it out for this
 * view's size, in the reader's theme. A swipe or a tap on a side turns the page (in flip mode 1 a
 * tap on either side turns forward), a tap in the middle asks for the menu; past a chapter's first
 * or last page it goes on to the chapter before or after it, which it asks its chapter provider
 * for (id 0: there is none). The chapters beside the current one are asked for ahead. A charged
 * chapter that is not ordered shows its name and a buy button instead of its text.
 */
public class BookView extends View {

    public interface OnPageFlipListener {
        /** A touch began: the page may turn. */
        void onPageFlipStart();

        /** The page turned, or the current chapter changed. */
        void onPageFlip(int chapterId, int pageIndex, int oldChapterId, int oldPageIndex);

        /** The touch ended without turning the page. */
        void onPageFlipCancel();

        void onCenterClick();

        /** A chapter came in and was laid out. */
        void onTextChapterLoaded(TextChapter chapter);
    }

    public interface OnPayButtonClickListener {
        void onPayButtonClick(TextChapter chapter);
    }

    /** Where the page view gets its chapters from. */
    public interface OnChapterLoadListener {
        void loadChapter(Book book, int chapterId, int chapterIndex, boolean isCurrentChapter, boolean isFlipToNext, ChapterLoadedCallback callback, String flag);

        TextChapterInfo getChapterInfo(Book book, int chapterId);

        TextChapterInfo getFirstChapterInfo(Book book);
    }

    private final Map<Integer, TextChapter> chapters = new HashMap<>();
    private final Set<Integer> requested = new HashSet<>();
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect payButton = new Rect();
    private Book book;
    private OnChapterLoadListener provider;
    private OnPageFlipListener flipListener;
    private OnPayButtonClickListener payListener;
    private TextChapter current;
    private int pageIndex;
    /** Where the reader is in the current chapter: the start of the page that was turned to. */
    private int anchor;
    private boolean loading;
    private int flipMode;
    private View stickView;
    private float downX;
    private float downY;

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintPaint.setTextSize(getResources().getDimension(R.dimen.book_hint_text_size));
        hintPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnPageFlipListener(OnPageFlipListener listener) {
        flipListener = listener;
    }

    public void setOnPayButtonClickListener(OnPayButtonClickListener listener) {
        payListener = listener;
    }

    public void setChapterProvider(OnChapterLoadListener provider) {
        this.provider = provider;
    }

    public void setFlipMode(int flipMode) {
        this.flipMode = flipMode;
    }

    /** Another book drops the chapters held for the one before. */
    public void setBook(Book book) {
        if (this.book == null || book == null || !this.book.getBookId().equals(book.getBookId())) {
            chapters.clear();
            requested.clear();
            current = null;
        }
        this.book = book;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        invalidate();
    }

    public boolean isBusy() {
        return loading;
    }

    public TextChapter getCurrentChapter() {
        return current;
    }

    public TextChapter getChapter() {
        return current;
    }

    public TextChapter getChapter(int chapterId) {
        return chapters.get(chapterId);
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public TextChapter.PageInfo getCurrentPage() {
        return current == null ? null : current.getPage(pageIndex);
    }

    /** The first character of the page shown. */
    public int getCurrentOffset() {
        TextChapter.PageInfo page = getCurrentPage();
        return page == null ? 0 : page.startPosition;
    }

    /** The position to save: the first character of the page shown. */
    public int getPageOffset() {
        return getCurrentOffset();
    }

    public boolean isLastPage() {
        return current != null && pageIndex == current.getPagesCount() - 1;
    }

    /** The view (an ad) that belongs below the text of a chapter's last page; shown there only. */
    public void setStickADView(View view) {
        stickView = view;
        updateStickView();
    }

    /** Holds the chapter; a current one is shown from its first page. */
    public void setChapter(TextChapter chapter, boolean isCurrent) {
        chapters.put(chapter.getChapterId(), chapter);
        requested.remove(chapter.getChapterId());
        if (isCurrent) {
            show(chapter, 0);
        }
        if (flipListener != null) {
            flipListener.onTextChapterLoaded(chapter);
        }
        if (isCurrent) {
            requestNeighbours();
        }
    }

    /** Shows the chapter from its first page, e.g. once it has been bought. */
    public void showChapter(TextChapter chapter, boolean isCurrent) {
        setChapter(chapter, isCurrent);
    }

    /** Shows the page of a held chapter that has the offset, without telling the listener. */
    public void gotoPosition(int chapterId, int offset) {
        TextChapter chapter = chapters.get(chapterId);
        if (chapter != null) {
            show(chapter, pageOf(chapter, offset));
        }
    }

    /** Turns to a page of a held chapter, kept within its pages. */
    public void jumpToPage(int chapterId, int page) {
        TextChapter chapter = chapters.get(chapterId);
        if (chapter != null) {
            turnTo(chapter, Math.max(0, Math.min(page, chapter.getPagesCount() - 1)));
        }
    }

    /** Turns to the first page of the chapter, asking for it first when it is not held. */
    public void jumpToChapter(int chapterId, int chapterIndex) {
        TextChapter chapter = held(chapterId);
        if (chapter != null) {
            turnTo(chapter, 0);
            requestNeighbours();
        } else {
            request(chapterId, chapterIndex, true, true);
        }
    }

    public void refreshTheme() {
        invalidate();
    }

    /** Lays the text out again at the new size, staying where the reader was. */
    public void applyFontSize(int size) {
        relayout();
    }

    private void relayout() {
        if (current != null) {
            pageIndex = pageOf(current, anchor);
            updateStickView();
        }
        invalidate();
    }

    public boolean nextPage() {
        if (current == null || loading) {
            return false;
        }
        if (pageIndex < current.getPagesCount() - 1) {
            turnTo(current, pageIndex + 1);
            return true;
        }
        return toNeighbour(current.getNextChapterId(), 1);
    }

    public boolean previousPage() {
        if (current == null || loading) {
            return false;
        }
        if (pageIndex > 0) {
            turnTo(current, pageIndex - 1);
            return true;
        }
        return toNeighbour(current.getPreChapterId(), -1);
    }

    /** Goes to the chapter beside the current one (step 1: after it, -1: before it) if held, else asks for it. */
    private boolean toNeighbour(int chapterId, int step) {
        TextChapter chapter = held(chapterId);
        if (chapter != null) {
            turnTo(chapter, step > 0 ? 0 : chapter.getPagesCount() - 1);
            requestNeighbours();
            return true;
        }
        request(chapterId, NumberUtils.parseInt(current.getChapterIndex(), 0) + step, true, step > 0);
        return false;
    }

    /**
     * A held chapter to turn to. An unpaid one is asked for again: an order since may have paid it,
     * and one still unpaid is then bought as a current chapter is.
     */
    private TextChapter held(int chapterId) {
        TextChapter chapter = chapterId > 0 ? chapters.get(chapterId) : null;
        return chapter == null || chapter.isUnpaid() ? null : chapter;
    }

    private void requestNeighbours() {
        int index = NumberUtils.parseInt(current.getChapterIndex(), 0);
        for (int step = -1; step <= 1; step += 2) {
            int chapterId = step < 0 ? current.getPreChapterId() : current.getNextChapterId();
            if (chapterId > 0 && !chapters.containsKey(chapterId) && !requested.contains(chapterId)) {
                request(chapterId, index + step, false, step > 0);
            }
        }
    }

    private void request(int chapterId, int chapterIndex, boolean isCurrent, final boolean forward) {
        if (provider != null) {
            if (!isCurrent) {
                requested.add(chapterId);
            }
            provider.loadChapter(book, chapterId, chapterIndex, isCurrent, forward, new ChapterLoadedCallback() {
                @Override
                public void onChapterLoaded(TextChapter chapter, boolean current) {
                    chapters.put(chapter.getChapterId(), chapter);
                    requested.remove(chapter.getChapterId());
                    if (current) {
                        turnTo(chapter, forward ? 0 : chapter.getPagesCount() - 1);
                    }
                    if (flipListener != null) {
                        flipListener.onTextChapterLoaded(chapter);
                    }
                    if (current) {
                        requestNeighbours();
                    }
                }

                @Override
                public void reloadChapter(TextChapter chapter, boolean current) {
                    onChapterLoaded(chapter, current);
                }
            }, forward ? "next" : "previous");
        }
    }

    private void show(TextChapter chapter, int page) {
        current = chapter;
        pageIndex = page;
        TextChapter.PageInfo info = chapter.getPage(page);
        anchor = info == null ? 0 : info.startPosition;
        updateStickView();
        invalidate();
    }

    private void turnTo(TextChapter chapter, int page) {
        int oldChapterId = current == null ? 0 : current.getChapterId();
        int oldPage = pageIndex;
        show(chapter, page);
        if (flipListener != null) {
            flipListener.onPageFlip(chapter.getChapterId(), page, oldChapterId, oldPage);
        }
    }

    /** The page that has the offset; the last one for an offset past the text. */
    private static int pageOf(TextChapter chapter, int offset) {
        List<TextChapter.PageInfo> pages = chapter.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (offset <= pages.get(i).endPosition) {
                return i;
            }
        }
        return pages.size() - 1;
    }

    private void updateStickView() {
        if (stickView != null && !isLastPage()) {
            stickView.setVisibility(View.INVISIBLE);
        }
    }

    /** The buy button of an unpaid chapter's page: half the width, centred, at three fifths of the height. */
    private Rect payButton() {
        int top = getHeight() * 3 / 5;
        payButton.set(getWidth() / 4, top, getWidth() * 3 / 4, top + (int) (hintPaint.getTextSize() * 3));
        return payButton;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ReaderConfig.setPageSize(w, h);
        relayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            if (flipListener != null) {
                flipListener.onPageFlipStart();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            boolean turned = false;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3) {
                turned = dx < 0 ? nextPage() : previousPage();
            } else if (current != null && current.isUnpaid() && payButton().contains((int) downX, (int) downY)) {
                if (payListener != null) {
                    payListener.onPayButtonClick(current);
                }
            } else if (downX > getWidth() / 3f && downX < getWidth() * 2 / 3f) {
                if (flipListener != null) {
                    flipListener.onCenterClick();
                }
            } else {
                turned = downX >= getWidth() / 2f || flipMode == 1 ? nextPage() : previousPage();
            }
            if (!turned && flipListener != null) {
                flipListener.onPageFlipCancel();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ReadTheme theme = ReaderConfig.getReadTheme();
        canvas.drawColor(theme.getBackgroundColor());
        Paint paint = ReaderConfig.getTextPaint();
        paint.setColor(theme.getTextColor());
        hintPaint.setColor(theme.getTextColor());
        int left = ReaderConfig.getPagePaddingHorizontal();
        int top = ReaderConfig.getPagePaddingVertical();
        TextChapter.PageInfo page = getCurrentPage();
        if (current == null || page == null) {
            if (loading) {
                canvas.drawText(getResources().getString(R.string.book_loading), getWidth() / 2f, getHeight() / 2f, hintPaint);
            }
        } else if (current.isUnpaid()) {
            canvas.drawText(String.valueOf(current.getName()), getWidth() / 2f, getHeight() / 3f, hintPaint);
            canvas.drawText(getResources().getString(R.string.book_pay_chapter_hint), getWidth() / 2f, getHeight() / 2f, hintPaint);
            canvas.drawRect(payButton(), hintPaint);
            hintPaint.setColor(theme.getBackgroundColor());
            canvas.drawText(getResources().getString(R.string.book_pay_chapter), payButton.centerX(), payButton.centerY(), hintPaint);
        } else {
            String text = current.content();
            for (TextChapter.LineInfo line : page.lines) {
                if (line != null) {
                    canvas.drawText(text, line.start, line.end, left, top + line.originY, paint);
                }
            }
        }
    }
}
