/*
 * Keeps each book's bookmarks in an XML file named after the book id with a .mark suffix, inside
 * the afx.j directory. loadBookmarks parses that file into the shared bookmarks field and returns
 * it. addBookmark and deleteBookmark load that same list, change it and rewrite the whole file, so
 * the field tracks every change. getBookmarks reads only the field, so it returns this book's
 * marks only after loadBookmarks has run for the same book id.
 */
package com.iflytek.ggread.mvp.model;

import com.iflytek.business.content.readtext.ReadTextPage;
import com.iflytek.ggread.mvp.bean.Bookmark;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.util.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.afx;

/**
 * One instance holds the bookmarks of whichever book was loaded last; loading another book
 * replaces the list.
 */
public class BookmarkModel {
    private static final String TAG = "BookmarkModel";

    // 数据
    private List<Bookmark> bookmarks = new ArrayList<>();

    /**
     * 保存XML书签
     */
    private void saveToFile(String bookId, List<Bookmark> bookmarkList) {
        FileOutputStream outputStream = null;
        try {
            // The XML is built by string concatenation with no declaration. ContentName and
            // ContentID are always written empty.
            String content = "<ContentBookmark>";
            // 保存图书基本信息
            content += "<ContentName>";
            content += "</ContentName>";
            content += "<ContentID>";
            content += "</ContentID>";

            // 保存书签内容
            content += "<BookmarkList>";
            for (int i = 0; i < bookmarkList.size(); i++) {
                Bookmark bookmark = bookmarkList.get(i);
                content += "<Bookmark>";
                content += "<BookmarkID>";
                // A null id is written as an empty element. loadBookmarks skips empty elements, so
                // it reads back as null.
                if (bookmark.bookmarkID != null) {
                    content += bookmark.bookmarkID;
                }
                content += "</BookmarkID>";

                content += "<ChapterName>";
                if (bookmark.chapterName != null) {
                    // Escaped, so that a name with & < or > still reads back as written.
                    content += bookmark.chapterName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                }
                content += "</ChapterName>";

                content += "<ChapterIndex>";
                // The int fields are written as plain decimal text, which is the form
                // Integer.parseInt reads back.
                content += bookmark.chapterIndex;
                content += "</ChapterIndex>";

                content += "<Position>";
                content += bookmark.position;
                content += "</Position>";

                content += "<TotalCount>";
                content += bookmark.totalCount;
                content += "</TotalCount>";

                content += "<BookmarkTime>";
                if (bookmark.bookmarkTime != null) {
                    content += bookmark.bookmarkTime;
                }
                content += "</BookmarkTime>";

                content += "</Bookmark>";
            }
            content += "</BookmarkList>";

            content += "</ContentBookmark>";

            // The path must match the one in loadBookmarks, or the saved marks would never be
            // read.
            String filePath = afx.j + "/" + bookId + ".mark";
            outputStream = new FileOutputStream(filePath);
            outputStream.write(content.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存书签数据
     */
    public void addBookmark(String bookId, Bookmark bookmark) {
        Logging.d(TAG, "添加书签");
        List<Bookmark> bookmarks = loadBookmarks(bookId);
        // The id joins chapter and position; chapter 3 at position 1520 gives "3_1520". Marking
        // the same spot twice gives two bookmarks with one id.
        bookmark.bookmarkID = bookmark.chapterIndex + "_" + bookmark.position;
        // The caller's Bookmark object itself is stamped with the id and a minute-precision time.
        bookmark.bookmarkTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // New marks go first, so the file lists them newest first.
        bookmarks.add(0, bookmark);
        saveToFile(bookId, bookmarks);
    }

    /**
     * 删除书签
     */
    public void deleteBookmark(String bookId, String bookmarkID) {
        Logging.d(TAG, "删除书签");
        List<Bookmark> bookmarkList = loadBookmarks(bookId);
        // loadBookmarks always returns a list, so the null test matters only for bookmarkID.
        if (bookmarkList != null && bookmarkID != null) {
            for (int i = 0; i < bookmarkList.size(); i++) {
                // Ids match ignoring case, and every match is removed, which clears duplicates
                // made by addBookmark.
                if (bookmarkID.equalsIgnoreCase(bookmarkList.get(i).bookmarkID)) {
                    // Stepping i back keeps the element that moved into the freed slot from being
                    // skipped. The file is rewritten after each removal, and no match means no
                    // write.
                    bookmarkList.remove(i--);
                    this.saveToFile(bookId, bookmarkList);
                }
            }
        }
    }

    /**
     * 返回当前页的所有书签
     */
    public List<Bookmark> getBookmarks(Chapter chapter, ReadTextPage page) {
        // Reads the field last set by loadBookmarks, not the file.
        long time = System.currentTimeMillis();
        List<Bookmark> pageBookmarks = new ArrayList<>();
        // 获取当前页起始位置
        int nPageStart = 0;
        // The page's index is taken as its position in the chapter's page list. With pages of 500,
        // 480 and 510 and an index of 2, the start is 980.
        for (int i = 0; i < page.getIndex(); i++) {
            nPageStart += chapter.getPages().get(i).totalTextCount();
        }
        // 获取当前页结束位置
        int nPageEnd = 0;
        // A page before the last ends at its start plus its own count. The last slot uses the
        // chapter's final page; continuing the example, the end is 980 + 510 = 1490.
        if (page.getIndex() < chapter.getPages().size() - 1) {
            nPageEnd = nPageStart + page.totalTextCount();
        } else {
            nPageEnd = nPageStart + chapter.getPages().get(chapter.getPages().size() - 1).totalTextCount();
        }

        for (int i = 0; i < this.bookmarks.size(); i++) {
            Bookmark bookmark = this.bookmarks.get(i);
            // 判断是否在当前页内
            if (bookmark.position >= nPageStart && bookmark.position < nPageEnd) {
                // Positions count from the start of a chapter, so the chapter index must match as
                // well.
                if (bookmark.chapterIndex == chapter.getIndex()) {
                    pageBookmarks.add(bookmark);
                }
            }
        }
        Logging.d(TAG, "获取本页书签数据花费:" + (System.currentTimeMillis() - time) + "ms");
        return pageBookmarks;
    }

    /**
     * 获取XML书签
     */
    public List<Bookmark> loadBookmarks(String bookId) {
        Logging.d(TAG, "从XML文件中获取书签数据");
        String filePath = afx.j + "/" + bookId + ".mark";
        // The field is reset first, so a missing file leaves an empty list in the cache.
        bookmarks = new ArrayList<>();
        File bookmarkFile = new File(filePath);
        if (!bookmarkFile.exists()) {
            return bookmarks;
        }

        // 将书签的XML文档内容读出
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        FileInputStream inputStream = null;
        try {
            DocumentBuilder db = builderFactory.newDocumentBuilder();
            inputStream = new FileInputStream(filePath);
            Document document = db.parse(inputStream);
            Element root = document.getDocumentElement();
            String rootName = root.getNodeName();
            NodeList nodeList = root.getChildNodes();

            if (nodeList != null) {
                // 判断是否为书签文档
                if ("ContentBookmark".equals(rootName)) {
                    for (int n = 0; n < nodeList.getLength(); n++) {
                        Node node = nodeList.item(n);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            if (node.getNodeName().equals("BookmarkList")) {
                                // 读取书签内容
                                this.bookmarks = new ArrayList<>();
                                for (Node bookmarkNode = node.getFirstChild(); bookmarkNode != null; bookmarkNode = bookmarkNode
                                        .getNextSibling()) {
                                    // Whitespace text between the Bookmark elements is skipped by
                                    // this type test.
                                    if (bookmarkNode.getNodeType() == Node.ELEMENT_NODE) {
                                        Bookmark bookmark = new Bookmark();
                                        // The mark is added before its fields are read, so a
                                        // failure partway leaves it partly filled.
                                        this.bookmarks.add(bookmark);

                                        for (Node fieldNode = bookmarkNode.getFirstChild(); fieldNode != null; fieldNode = fieldNode.getNextSibling()) {
                                            // An empty element has no child, so that field keeps
                                            // whatever a new Bookmark holds.
                                            if (fieldNode.getNodeType() == Node.ELEMENT_NODE && fieldNode.getFirstChild() != null) {
                                                if (fieldNode.getNodeName().equals("BookmarkID")) {
                                                    bookmark.bookmarkID = fieldNode.getFirstChild().getNodeValue();
                                                } else if (fieldNode.getNodeName().equals("ChapterName")) {
                                                    bookmark.chapterName = fieldNode.getFirstChild().getNodeValue();
                                                } else if (fieldNode.getNodeName().equals("ChapterIndex")) {
                                                    // Non-numeric text throws NumberFormatException. The
                                                    // outer catch prints it and returns the marks read
                                                    // so far.
                                                    bookmark.chapterIndex = Integer.parseInt(fieldNode.getFirstChild().getNodeValue());
                                                } else if (fieldNode.getNodeName().equals("Position")) {
                                                    if (fieldNode.getFirstChild().getNodeValue() != null) {
                                                        bookmark.position = Integer.parseInt(fieldNode.getFirstChild().getNodeValue());
                                                    }
                                                } else if (fieldNode.getNodeName().equals("TotalCount")) {
                                                    if (fieldNode.getFirstChild().getNodeValue() != null) {
                                                        bookmark.totalCount = Integer.parseInt(fieldNode.getFirstChild().getNodeValue());
                                                    }
                                                } else if (fieldNode.getNodeName().equals("BookmarkTime")) {
                                                    bookmark.bookmarkTime = fieldNode.getFirstChild().getNodeValue();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else {
                    return bookmarks;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bookmarks;
    }
}
