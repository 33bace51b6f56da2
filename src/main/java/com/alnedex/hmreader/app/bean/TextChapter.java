package com.alnedex.hmreader.app.bean;

import android.graphics.Paint;

import com.alnedex.hmreader.common.config.ReaderConfig;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a book's text as the server sends it: its id, its index in the book (1-based, as
 * text), its name, its text as HTML paragraphs, and the ids of the chapters before and after it
 * (0: none). A charged chapter that this device has not ordered comes unpaid and without its text.
 * Its pages are laid out for the reader's page and text paint (ReaderConfig) when they are first
 * asked for, and again whenever those change.
 */
public class TextChapter implements Serializable {

    /** Line height over text size. */
    public static final float LINE_SPACING = 1.5f;
    private static final String SENTENCE_ENDS = "。！？!?\n";

    public int chapterId;
    public String chapterIndex;
    public String name;
    private String content;
    private boolean unpaid;
    /** An unpaid chapter's charge: its book's charge mode, its price and promotion price (the book's when it charges by book). */
    public String chargeMode;
    public String price;
    public String promotionPrice;
    private String orderUrl;
    private int preChapterId;
    private int nextChapterId;

    private transient String text;
    private transient List<PageInfo> pages;
    private transient String layoutKey;

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public String getName() {
        return name;
    }

    public int getPreChapterId() {
        return preChapterId;
    }

    public int getNextChapterId() {
        return nextChapterId;
    }

    public String getPrice() {
        return price;
    }

    public String getPromotionPrice() {
        return promotionPrice;
    }

    /** Where a VT9 chapter is ordered. */
    public String getOrderUrl() {
        return orderUrl;
    }

    /** Whether the chapter is charged and not ordered by this device: it then comes without its text. */
    public boolean isUnpaid() {
        return unpaid;
    }

    /** The text as the server sent it: HTML paragraphs; null for an unpaid chapter. */
    public String htmlText() {
        return content;
    }

    /** The plain text: one paragraph a line. */
    public String content() {
        if (text == null) {
            text = content == null ? "" : content.replaceAll("(?i)</p>\\s*|<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").trim();
        }
        return text;
    }

    public int totalWordsCount() {
        return content().length();
    }

    /** The sentence around the offset of the plain text: {start, end (exclusive)}; null outside the text. */
    public int[] getSentenceRangeByOffset(int offset) {
        String text = content();
        if (offset < 0 || offset >= text.length()) {
            return null;
        }
        int start = offset;
        while (start > 0 && SENTENCE_ENDS.indexOf(text.charAt(start - 1)) < 0) {
            start--;
        }
        int end = offset;
        while (end < text.length() && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
            end++;
        }
        return new int[]{start, Math.min(end + 1, text.length())};
    }

    public String getSentenceByOffset(int offset) {
        int[] range = getSentenceRangeByOffset(offset);
        return range == null ? null : content().substring(range[0], range[1]).trim();
    }

    public List<PageInfo> getPages() {
        layoutPagesCheck();
        return pages;
    }

    public PageInfo getPage(int index) {
        return ListUtils.getItem(getPages(), index);
    }

    public int getPagesCount() {
        return ListUtils.size(getPages());
    }

    /** Lays the pages out again when the page size or the text paint changed since the last layout. */
    public void layoutPagesCheck() {
        Paint paint = ReaderConfig.getTextPaint();
        int width = ReaderConfig.getPageWidth() - 2 * ReaderConfig.getPagePaddingHorizontal();
        int height = ReaderConfig.getPageHeight() - 2 * ReaderConfig.getPagePaddingVertical();
        String key = width + "x" + height + "@" + paint.getTextSize();
        if (!key.equals(layoutKey)) {
            layoutKey = key;
            pages = layoutPages(paint, width, height);
        }
    }

    /**
     * The page layout: each paragraph starts a line, blank ones are left out, and a line takes as
     * many characters as fit the width (at least one). A page holds the lines whose text fits its
     * height, each line LINE_SPACING text sizes below the one before; its lines array has a slot
     * for each, null after the last line. The pages cover the text without gap or overlap: a page
     * ends just before the next one starts, the last one at the end of the text. A chapter
     * without text, or a page not yet measured, has one page.
     */
    private List<PageInfo> layoutPages(Paint paint, int width, int height) {
        String text = content();
        float textSize = paint.getTextSize();
        float lineHeight = textSize * LINE_SPACING;
        int linesPerPage = width <= 0 || height <= 0 ? 0 : Math.max(1, (int) ((height - textSize) / lineHeight) + 1);
        List<PageInfo> pages = new ArrayList<>();
        PageInfo page = null;
        int pos = 0;
        while (linesPerPage > 0 && pos < text.length()) {
            int paragraphEnd = text.indexOf('\n', pos);
            if (paragraphEnd < 0) {
                paragraphEnd = text.length();
            }
            for (int start = pos; start < paragraphEnd; ) {
                int end = fit(paint, text, start, paragraphEnd, width);
                if (page == null || page.lineCount == linesPerPage) {
                    page = newPage(start, linesPerPage);
                    pages.add(page);
                }
                LineInfo line = new LineInfo();
                line.start = start;
                line.end = end;
                line.originY = page.lineCount * lineHeight + textSize;
                page.lines[page.lineCount++] = line;
                start = end;
            }
            pos = paragraphEnd + 1;
        }
        if (pages.isEmpty()) {
            pages.add(newPage(0, Math.max(linesPerPage, 1)));
        }
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).endPosition = i + 1 < pages.size() ? pages.get(i + 1).startPosition - 1 : Math.max(text.length() - 1, 0);
        }
        return pages;
    }

    private PageInfo newPage(int start, int lines) {
        PageInfo page = new PageInfo();
        page.startPosition = start;
        page.lines = new LineInfo[lines];
        page.chapterIndex = NumberUtils.parseInt(chapterIndex, -1);
        return page;
    }

    /** The end (exclusive) of the longest run from start that fits the width; at least one character. */
    private static int fit(Paint paint, String text, int start, int limit, int width) {
        int low = start + 1;
        int high = limit;
        while (low < high) {
            int middle = (low + high + 1) >>> 1;
            if (paint.measureText(text, start, middle) <= width) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        return low;
    }

    /** An index names a chapter when it is a number from 1. */
    public static boolean isValidChapterIndex(String chapterIndex) {
        return NumberUtils.parseInt(chapterIndex, 0) > 0;
    }

    /** A chapter of a charged book that must be ordered before it can be read. */
    public static boolean isPayChapter(Book book, TextChapter chapter) {
        return book != null && chapter != null && !book.isFree() && chapter.unpaid;
    }

    /** A page: its first and last character of the plain text, its lines, and its chapter's index. */
    public static class PageInfo {
        public int startPosition;
        public int endPosition;
        public LineInfo[] lines;
        public int chapterIndex;
        int lineCount;
    }

    /** A line of a page: its characters [start, end) and its baseline below the page's padding. */
    public static class LineInfo {
        public int start;
        public int end;
        public float originY;
    }
}
