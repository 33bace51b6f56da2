/*
 * Custom view that draws one page of laid-out text and, while ReadSpeaker is reading aloud, a
 * translucent box over the words of the current sentence that fall on this page. setPage supplies
 * the lines and this page's number. onDraw paints each word at its stored nDrawX and nDrawY, or
 * the whole line when it has no word list, and then calls drawSpeakingHighlight. The size comes
 * from the PageStyle's pageWidth and pageHeight, whatever the parent's measure specs ask for.
 */
package com.obvelia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.iflytek.business.content.readtext.ReadSpeaker;
import com.iflytek.business.content.readtext.ReadTextLine;
import com.iflytek.business.content.readtext.ReadTextWord;
import com.iflytek.business.content.readtext.ReadUtil;
import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.business.content.readtext.WordXY;
import com.iflytek.util.log.Logging;

import java.util.Vector;

import unnamed.PageStyle;

/**
 * [ 页面阅读视图 ] 
 */
public class SEEBPageView extends View {
	private static final String TAG = SEEBPageView.class.getSimpleName();

	// 页面样式
	private PageStyle pageStyle = null;

	// 页面文本内容
	private Vector<ReadTextLine> lines = null;

	// 当前页号
	private int pageIndex;

	/**
	 * The PageStyle supplies both the page size and the text paint. The view is built without XML
	 * attributes.
	 */
	public SEEBPageView(Context context, PageStyle pageStyle) {
		super(context, null);

		this.pageStyle = pageStyle;
	}

	/**
	 * The measure spec is ignored; the page height is fixed by the style.
	 */
	private int getPageHeight(int heightMeasureSpec) {
		return pageStyle.pageHeight;
	}

	/**
	 * 绘制高亮句子
	 * @param canvas
	 */
	private void drawSpeakingHighlight(Canvas canvas) {
		if (lines == null) {
			return;
		}
		// 1 表示正在朗读
		if (ReadSpeaker.getInstance().getSpeakStatus() != 1) {
			return;
		}
		Sentence sentence = ReadSpeaker.getInstance().getSentence();
		if (sentence == null) {
			return;
		}

		// 获取物理行的起始行、结束行索引
		int startLine;
		int startWord;
		int endLine;
		int endWord;
		WordXY startWordXY = sentence.getHeadWord();
		WordXY endWordXY = sentence.getTailWord();
		startLine = startWordXY.getWordLine();
		startWord = startWordXY.getWordIndex();
		endLine = endWordXY.getWordLine();
		endWord = endWordXY.getWordIndex();

		int startPageIndex = startWordXY.getPageIndex();
		int endPageIndex = endWordXY.getPageIndex();

		boolean isDrawn = false;
		// Draws only when this page lies within the sentence's page range. For a sentence on pages
		// 3 to 5: page 4 is covered whole, page 3 from the head word to the page's end, page 5
		// from the page's start to the tail word, and page 6 gets nothing.
		if ((startPageIndex <= endPageIndex) && (pageIndex >= startPageIndex)
				&& (pageIndex <= endPageIndex)) {
			isDrawn = true;
		}
		if (!isDrawn) {
			return;
		}

		// 中间页绘制当前页全部
		if ((pageIndex > startPageIndex) && (pageIndex < endPageIndex)) {
			startLine = 0;
			startWord = 0;

			endLine = lines.size() - 1;
			endWord = lines.lastElement().mTextWords.size() - 1;
		}
		// 起始页绘制从起始到结束
		else if ((pageIndex == startPageIndex) && (pageIndex != endPageIndex)) {
			endLine = lines.size() - 1;
			endWord = lines.lastElement().mTextWords.size() - 1;
		}
		// 结束页，起始不同时绘制结束页句首画向结尾
		else if ((pageIndex != startPageIndex) && (pageIndex == endPageIndex)) {
			startLine = 0;
			startWord = 0;
		}

		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#e08d69"));
		// Applied after setColor, this replaces the color's alpha with 0x33, about 20% opacity, so
		// the text stays readable under the fill.
		paint.setAlpha(0x33);
		paint.setStyle(Paint.Style.FILL);

		// 绘制高亮部分
		for (int i = startLine; i <= endLine; i++) {
			ReadTextLine textLine = lines.get(i);
			// Blank lines and lines without a word list get no highlight, even inside the
			// sentence.
			if (TextUtils.isEmpty(textLine.mString)) {
				continue;
			}
			if (textLine.mTextWords == null) {
				continue;
			}

			// 获取物理行的起始词索引
			int start = 0;
			if (i == startLine) {
				start = startWord;
			} else {
				start = 0;
			}

			// 获取物理行的结束词索引
			int end = 0;
			end = textLine.mTextWords.size() - 1;
			if (i == endLine) {
				end = endWord;
			}

			// An out-of-range word index, such as a tail index beyond this line's words, is logged
			// and skips only this line.
			try {
				ReadTextWord startTextWord = textLine.mTextWords.get(start);
				ReadTextWord endTextWord = textLine.mTextWords.get(end);
				// The margin after the last word is included, so the box covers its trailing
				// space.
				int width = endTextWord.nWordWidth + endTextWord.nWordMargin;

				// startTextWord.nDrawY相当于基线的值（文本坐标的左下角）
				canvas.drawRect(new Rect(
						startTextWord.nDrawX,
						startTextWord.nDrawY - ReadUtil.getFontHeight(pageStyle.paint),
						endTextWord.nDrawX + width,
						startTextWord.nDrawY + ReadUtil.getFontDescent(pageStyle.paint)),
						paint);
			} catch (Exception e) {
				Logging.e(TAG, e.getMessage());
			}
		}
	}

	private int getPageWidth(int widthMeasureSpec) {
		return pageStyle.pageWidth;
	}

	public Vector<ReadTextLine> getReadTextLines() {
		return lines;
	}

	/**
	 * Does not invalidate the view; the caller must trigger a redraw to show the new page.
	 */
	public void setPage(Vector<ReadTextLine> lines, int pageIndex) {
		this.lines = lines;
		this.pageIndex = pageIndex;
	}

	public boolean hasContent() {
		return lines != null && lines.size() > 0;
	}

	/** The older reader's names: a page without a number (no read-aloud), its lines, whether it has any. */
	public void setPage(Vector<ReadTextLine> lines) {
		// Page index 0 is used when no page number is supplied.
		setPage(lines, 0);
	}

	public Vector<ReadTextLine> getPage() {
		return getReadTextLines();
	}

	public boolean hasPage() {
		return hasContent();
	}

	@Override
	protected void onDraw(Canvas canvas) {


		super.onDraw(canvas);

		// Without a style, a paint or lines, nothing is drawn beyond what super.onDraw draws.
		if (pageStyle == null || pageStyle.paint == null || lines == null) {
			return;
		}


		Paint paint = pageStyle.paint;

		// 绘画文字
		for (int i = 0; i < lines.size(); i++) {
			ReadTextLine readTextLine = lines.elementAt(i);
			if (readTextLine.mString == null) {
				continue;
			}

			if (readTextLine.mTextWords != null) {
				int textCount = readTextLine.mTextWords.size();
				if (textCount > 0) {
					for (int j = 0; j < textCount; j++) {
						ReadTextWord textWord = readTextLine.mTextWords.get(j);
						// A word is drawn only when its span lies inside the line's string. For
						// example, nIndex 4 and nCount 3 need a string of at least 7 characters;
						// otherwise the word is skipped.
						if ((textWord.nIndex >= 0)
								&& (textWord.nIndex + textWord.nCount <= readTextLine.mString.length())) {
							canvas.drawText(readTextLine.mString.substring(
									textWord.nIndex, textWord.nIndex + textWord.nCount),
									textWord.nDrawX, textWord.nDrawY, paint);
						}
					}
					// Lines that have words skip the whole-line draw below.
					continue;
				}
			}

			// Used for lines whose word list is null or empty; the line is drawn at its own
			// coordinates.
			canvas.drawText(readTextLine.mString, readTextLine.nDrawX,
					readTextLine.nDrawY, paint);
		}

		// 绘制朗读高亮
		try {
			// Failures in the highlight are caught here, so the page text already drawn still
			// shows.
			drawSpeakingHighlight(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int height = getPageHeight(heightMeasureSpec);
		int width = getPageWidth(widthMeasureSpec);

		// Overrides the size that super.onMeasure just set, as setMeasuredDimension must be called
		// before onMeasure returns.
		setMeasuredDimension(width, height);
	}
}
