/*
 * Holds one chapter of a book: its ids, raw text, the pages the reader renders, and the free and
 * ordered flags. getAllLines and totalTextCount both walk the pages in order, one joining their
 * lines and the other adding up their text counts.
 */
package com.iflytek.ggread.mvp.bean;

import com.google.gson.Gson;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Chapter implements Serializable {

    private String bookId;

    private int index;

    private String id;

    private String name;

    private String content;

    /**
     * Starts as an empty Vector, so the page walks work before setPages is called. setPages may
     * set null, which isBlank reports as blank, but getAllLines and totalTextCount iterate the
     * pages directly.
     */
    private Vector<ReadTextPage> pages = new Vector<>();//UI渲染所需的分页数据

    private boolean isFree;//是否免费
    private boolean isOrder;//是否订购

    public Chapter() {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Chapter) {
            Chapter other = (Chapter) obj;
            // Two chapters are equal when their index matches; book id, id and name are not
            // compared.
            return other.index == index;
        }
        // Anything that is not a Chapter falls back to Object identity, which is false here.
        return super.equals(obj);
    }

    /**
     * Lines come out page by page in page order, so the list reads as the chapter reads.
     */
    public List<ReadTextLine> getAllLines() {
        List<ReadTextLine> textLines = new ArrayList<>();
        for (ReadTextPage page : getPages()) {
            textLines.addAll(page.getLines());
        }
        return textLines;
    }

    public String getBookId() {
        return bookId;
    }

    public String getContent() {
        return content;
    }

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public Vector<ReadTextPage> getPages() {
        return pages;
    }

    public boolean isBlank() {
        return pages == null || pages.isEmpty();
    }

    public boolean isFree() {
        return isFree;
    }

    public boolean isOrder() {
        return isOrder;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public void setPages(Vector<ReadTextPage> pages) {
        this.pages = pages;
    }

    @Override
    public String toString() {
        // Gson serializes every field, pages included, so the output grows with the chapter's
        // text.
        return Chapter.class.getSimpleName() + new Gson().toJson(this);
    }

    /**
     * Adds each page's count; pages of 300 and 120 give 420.
     */
    public int totalTextCount() {
        int count = 0;
        for (ReadTextPage page : pages) {
            count += page.totalTextCount();
        }
        return count;
    }
}
