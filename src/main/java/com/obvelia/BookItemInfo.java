/*
 * Holds the record for one book item as a serializable bean: content and cover locations, chapter
 * and writer details, download progress, reading position and serial-update flags. itemType is a
 * bit set built from the ITEMTYPE_ constants, so one item can be a download, a bookmark, a
 * favorite and an update at once. setItemType adds bits, reSetItemType replaces them and
 * cancelItemType clears only the favorite or update bit. getBookItemInfoXml turns the fields into
 * one DownloadItemInfo XML string, and toString gives an unescaped dump of the same fields. The
 * layout view and cover bitmap are transient, so they are lost on Java deserialization and are
 * never written to XML.
 */
package com.obvelia;

import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import java.io.Serializable;

public class BookItemInfo implements Serializable {
	/**
	 * Fixed at 1, so the serialization runtime does not derive a version from the class shape and
	 * stored instances keep loading across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each flag occupies its own bit, so any mix fits in one int; for example download plus
	 * favorite is 0x01 | 0x04 = 0x05.
	 */
	public final static int ITEMTYPE_DOWNLOAD = 0x01;
	public final static int ITEMTYPE_SYSTEMBOOKMARK = 0x02;
	public final static int ITEMTYPE_FAVORITE = 0x04;
	public final static int ITEMTYPE_UPDATE = 0x08;

	/**
	 * Transient, so Java serialization skips it and it is null after an object is read back; it is
	 * also left out of the XML and toString.
	 */
	private transient RelativeLayout layout;
	private String contentURL = "";// 下载内容的URL
	private String coverURL = ""; // 下载封面的URL
	private String fileName = ""; // 存储到本地的名字
	private String contentID = "";// 内容ID
	private String contentName = "";// 内容名称
	private int contentType = 0;// 内容类型
	private String contentDescription = "";// 描述
	private String chapterIndex = "";// 章节序号
	/**
	 * Unlike the other text fields it starts as null; getBookItemInfoXml checks for that and
	 * writes an empty feeChapterIndex element.
	 */
	private String feeChapterIndex = null;// 收费章节序号
	private String chapterName = ""; // 章节名称
	private int chapterListSize = 0;// 章节列表长度
	private String writerID = ""; // 作者ID
	private String writerName = ""; // 作者名
	private String writerDescription = ""; // 作者描述
	/**
	 * Starts at 3 rather than 0; this class only stores the value and writes it out as a number,
	 * it never interprets it.
	 */
	private int downloadState = 3;// 下载状态
	private long contentTotalLen = 0;// 内容的总长度
	private long contentCurrentLen = 0;// 内容下载的长度
	private String transactionID = "";// 交易ID
	private String downloadTime = "";// 下载时间
	private int itemType = 0;// 类型默认为0值 与ITEMTYPE_XXX相与
	/**
	 * Transient like layout, so a deserialized item has no bitmap until setCoverBitmap is called
	 * again.
	 */
	private transient Bitmap coverBitmap;
	/**
	 * Written to XML under the tag bookmarkpos, not bookmarkOffset.
	 */
	private int bookmarkOffset = 0;// 阅读标记偏移量
	private boolean isSerial = false;// 是否是连载
	private boolean isToShowUpdateStauts = false;// 是否显示连载状态
	private boolean isFinish = true; // 是否完结
	private boolean isOrdered = true;// 是否是订购
	private boolean isReadToFinalPage = false;// 是否阅读到最后一页
	private String latestChapterIndex = ""; // 最新章节序号
	private String latestChapterName = ""; // 最新章节名称
	private String latestUpdateInfo = "";//最新章节信息

	// 只能取消收藏和更新标志 其他值保持原类型不变
	public void cancelItemType(int itemType) {
		// Starts empty and only collects the flags to keep, so the cancelled bit is cleared simply
		// by never being added.
		int type = 0;
		switch (itemType) {
		case ITEMTYPE_FAVORITE:
			if ((this.itemType & ITEMTYPE_DOWNLOAD) != 0) {// 保留其他标志 把收藏标志置0
				type |= ITEMTYPE_DOWNLOAD;
			}
			if ((this.itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0) {
				type |= ITEMTYPE_SYSTEMBOOKMARK;
			}
			if ((this.itemType & ITEMTYPE_UPDATE) != 0) {
				type |= ITEMTYPE_UPDATE;
			}
			break;
		case ITEMTYPE_UPDATE:
			if ((this.itemType & ITEMTYPE_DOWNLOAD) != 0) {// 保留其他标志 把更新标志置0
				type |= ITEMTYPE_DOWNLOAD;
			}
			if ((this.itemType & ITEMTYPE_SYSTEMBOOKMARK) != 0) {
				type |= ITEMTYPE_SYSTEMBOOKMARK;
			}
			if ((this.itemType & ITEMTYPE_FAVORITE) != 0) {
				type |= ITEMTYPE_FAVORITE;
			}
			break;
		default:
			// Any other argument, including ITEMTYPE_DOWNLOAD or ITEMTYPE_SYSTEMBOOKMARK, leaves
			// every bit as it was.
			type = this.itemType;
			break;
		}
		this.itemType = type;
	}

	/**
	 * Builds the DownloadItemInfo XML text by hand. Tag names and their order are the format that
	 * readers expect. Numbers are written in decimal and booleans as true or false. Text is
	 * escaped, so a value may hold &, < or >.
	 */
	public String getBookItemInfoXml() {
		// The whole document is built as one line with no whitespace between elements.
		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<DownloadItemInfo>");
		xml.append("<contentURL>");
		xml.append(escape(this.getContentURL()));
		xml.append("</contentURL>");
		xml.append("<coverURL>");
		xml.append(escape(this.getCoverURL()));
		xml.append("</coverURL>");
		xml.append("<fileName>");
		xml.append(escape(this.getFileName()));
		xml.append("</fileName>");
		xml.append("<contentID>");
		xml.append(escape(this.getContentID()));
		xml.append("</contentID>");
		xml.append("<contentName>");
		xml.append(escape(this.getContentName()));
		xml.append("</contentName>");
		xml.append("<contentType>");
		// Numeric fields are appended directly; only String fields go through escape.
		xml.append(this.getContentType());
		xml.append("</contentType>");
		xml.append("<itemType>");
		// The whole flag set goes out as one decimal number, such as 5 for download plus favorite.
		xml.append(this.getItemType());
		xml.append("</itemType>");
		xml.append("<contentDescription>");
		xml.append(escape(this.getContentDescription()));
		xml.append("</contentDescription>");
		xml.append("<chapterIndex>");
		xml.append(escape(this.getChapterIndex()));
		xml.append("</chapterIndex>");
		xml.append("<chapterName>");
		xml.append(escape(this.getChapterName()));
		xml.append("</chapterName>");
		xml.append("<chapterListSize>");
		xml.append(this.getChapterListSize());
		xml.append("</chapterListSize>");
		xml.append("<writerID>");
		xml.append(escape(this.getWriterID()));
		xml.append("</writerID>");
		xml.append("<writerName>");
		xml.append(escape(this.getWriterName()));
		xml.append("</writerName>");
		xml.append("<writerDescription>");
		xml.append(escape(this.getWriterDescription()));
		xml.append("</writerDescription>");
		xml.append("<downloadState>");
		xml.append(this.getDownloadState());
		xml.append("</downloadState>");
		xml.append("<contentTotalLen>");
		xml.append(this.getContentTotalLen());
		xml.append("</contentTotalLen>");
		xml.append("<contentCurrentLen>");
		xml.append(this.getContentCurrentLen());
		xml.append("</contentCurrentLen>");
		xml.append("<transactionID>");
		xml.append(escape(this.getTransactionID()));
		xml.append("</transactionID>");
		xml.append("<downloadTime>");
		xml.append(escape(this.getDownloadTime()));
		xml.append("</downloadTime>");
		// A reader must match this shorter tag name to recover bookmarkOffset.
		xml.append("<bookmarkpos>");
		xml.append(this.getBookmarkOffset());
		xml.append("</bookmarkpos>");
		xml.append("<feeChapterIndex>");
		// Only this field is checked for null, since it is the one that starts as null; when it is
		// null the element is written empty as <feeChapterIndex></feeChapterIndex>.
		if (this.getFeeChapterIndex() != null) {
			xml.append(escape(this.getFeeChapterIndex()));
		}
		xml.append("</feeChapterIndex>");
		xml.append("<isSerial>");
		xml.append(this.getIsSerial());
		xml.append("</isSerial>");
		xml.append("<isToShowUpdateStauts>");
		xml.append(this.isToShowUpdateStauts());
		xml.append("</isToShowUpdateStauts>");
		xml.append("<isFinish>");
		xml.append(this.getIsFinish());
		xml.append("</isFinish>");
		xml.append("<isReadToFinalPage>");
		xml.append(this.isReadToFinalPage());
		xml.append("</isReadToFinalPage>");
		xml.append("<isOrdered>");
		xml.append(this.getIsOrdered());
		xml.append("</isOrdered>");
		xml.append("<latestChapterIndex>");
		xml.append(escape(this.getLatestChapterIndex()));
		xml.append("</latestChapterIndex>");
		xml.append("<latestChapterName>");
		xml.append(escape(this.getLatestChapterName()));
		xml.append("</latestChapterName>");
		xml.append("<latestUpdateInfo>");
		xml.append(escape(this.getLatestUpdateInfo()));
		xml.append("</latestUpdateInfo>");
		xml.append("</DownloadItemInfo>");
		return xml.toString();
	}

	/**
	 * Replacing & first matters: done later, it would turn the &lt; just produced into &amp;lt;.
	 * Example: a<b&c becomes a&lt;b&amp;c. Quotes are left as they are, which suffices because
	 * every value sits in element text, never in an attribute. Null passes through as null.
	 */
	private static String escape(String text) {
		return text == null ? null : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public int getBookmarkOffset() {
		return bookmarkOffset;
	}

	public String getChapterIndex() {
		return chapterIndex;
	}

	public int getChapterListSize() {
		return chapterListSize;
	}

	public String getChapterName() {
		return chapterName;
	}

	public long getContentCurrentLen() {
		return contentCurrentLen;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public String getContentID() {
		return contentID;
	}

	public String getContentName() {
		return contentName;
	}

	public long getContentTotalLen() {
		return contentTotalLen;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContentURL() {
		return contentURL;
	}

	public Bitmap getCoverBitmap() {
		return coverBitmap;
	}

	public String getCoverURL() {
		return coverURL;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public String getDownloadTime() {
		return downloadTime;
	}

	public String getFeeChapterIndex() {
		return feeChapterIndex;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean getIsFinish() {
		return isFinish;
	}

	public boolean getIsOrdered() {
		return isOrdered;
	}

	public boolean getIsSerial() {
		return isSerial;
	}

	public int getItemType() {
		return itemType;
	}

	public String getLatestChapterIndex() {
		return latestChapterIndex;
	}

	public String getLatestChapterName() {
		return latestChapterName;
	}

	
	public String getLatestUpdateInfo() {
		return latestUpdateInfo;
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public String getWriterDescription() {
		return writerDescription;
	}

	public String getWriterID() {
		return writerID;
	}

	public String getWriterName() {
		return writerName;
	}

	public boolean isReadToFinalPage() {
		return isReadToFinalPage;
	}
	
	public boolean isToShowUpdateStauts() {
		return isToShowUpdateStauts;
	}

	/**
	 * Replaces the whole flag set, unlike setItemType; reSetItemType(0) clears every flag.
	 */
	public void reSetItemType(int type) {
		this.itemType = type;
	}

	public void setBookmarkOffset(int bookmarkOffset) {
		this.bookmarkOffset = bookmarkOffset;
	}

	public void setChapterIndex(String chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setChapterListSize(int chapterListSize) {
		this.chapterListSize = chapterListSize;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setContentCurrentLen(long contentCurrentLen) {
		this.contentCurrentLen = contentCurrentLen;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public void setContentTotalLen(long contentTotalLen) {
		this.contentTotalLen = contentTotalLen;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public void setCoverBitmap(Bitmap coverBitmap) {
		this.coverBitmap = coverBitmap;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}

	/**
	 * Null is allowed here and ends up as an empty element in the XML.
	 */
	public void setFeeChapterIndex(String feeChapterIndex) {
		this.feeChapterIndex = feeChapterIndex;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setIsFinish(boolean isFinish) {
		this.isFinish = isFinish;
	}

	public void setIsOrdered(boolean isOrdered) {
		this.isOrdered = isOrdered;
	}

	public void setIsSerial(boolean isSerial) {
		this.isSerial = isSerial;
	}

	/**
	 * ORs the flag in rather than assigning it, so repeating a flag changes nothing and this can
	 * never remove one; reSetItemType or cancelItemType do that.
	 */
	public void setItemType(int type) {
		this.itemType |= type;
	}

	public void setLatestChapterIndex(String latestChapterIndex) {
		this.latestChapterIndex = latestChapterIndex;
	}

	public void setLatestChapterName(String latestChapterName) {
		this.latestChapterName = latestChapterName;
	}
	public void setLatestUpdateInfo(String latestUpdateInfo) {
		this.latestUpdateInfo = latestUpdateInfo;
	}
	public void setLayout(RelativeLayout layout) {
		this.layout = layout;
	}

	public void setReadToFinalPage(boolean isReadToFinalPage) {
		this.isReadToFinalPage = isReadToFinalPage;
	}
	
	public void setToShowUpdateStauts(boolean isToShowUpdateStauts) {
		this.isToShowUpdateStauts = isToShowUpdateStauts;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public void setWriterDescription(String writerDescription) {
		this.writerDescription = writerDescription;
	}

	public void setWriterID(String writerID) {
		this.writerID = writerID;
	}

	public void setWriterName(String writerName) {
		this.writerName = writerName;
	}

	@Override
	public String toString() {
		// Values are concatenated raw, not escaped, and the two transient fields are left out; a
		// null field shows as the text null.
		return "BookItemInfo [contentURL=" + contentURL + ", coverURL="
				+ coverURL + ", fileName=" + fileName + ", contentID="
				+ contentID + ", contentName=" + contentName
				+ ", contentType=" + contentType + ", itemType=" + itemType
				+ ", contentDescription=" + contentDescription
				+ ", chapterIndex=" + chapterIndex + ", feeChapterIndex="
				+ feeChapterIndex + ", chapterName=" + chapterName
				+ ", chapterListSize=" + chapterListSize + ", writerID="
				+ writerID + ", writerName=" + writerName
				+ ", writerDescription=" + writerDescription
				+ ", downloadState=" + downloadState + ", contentTotalLen="
				+ contentTotalLen + ", contentCurrentLen=" + contentCurrentLen
				+ ", transactionID=" + transactionID + ", downloadTime="
				+ downloadTime + ", bookmarkOffset=" + bookmarkOffset
				+ ", isSerial=" + isSerial + ", isToShowUpdateStauts="
				+ isToShowUpdateStauts + ", isFinish=" + isFinish
				+ ", isOrdered=" + isOrdered + ", isReadToFinalPage="
				+ isReadToFinalPage + ", latestChapterIndex="
				+ latestChapterIndex + ", latestChapterName="
				+ latestChapterName + ", latestUpdateInfo=" + latestUpdateInfo
				+ "]";
	}
}
