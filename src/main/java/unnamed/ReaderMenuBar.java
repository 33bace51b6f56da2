package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The controls of the reader_menu layout that both readers' menus show as the reader stands:
 * chapter navigation and progress, the bookmark button, font size, the themes and brightness.
 */
class ReaderMenuBar
{
	final Button bookmarkButton;
	final Button prevButton;
	final Button nextButton;
	final SeekBar progressBar;
	final SeekBar brightnessBar;
	final ViewGroup themes;
	private final TextView fontSizeView;

	ReaderMenuBar(View menu)
	{
		bookmarkButton = (Button) menu.findViewById(R.id.menu_bookmark);
		prevButton = (Button) menu.findViewById(R.id.menu_prev);
		nextButton = (Button) menu.findViewById(R.id.menu_next);
		progressBar = (SeekBar) menu.findViewById(R.id.menu_progress);
		brightnessBar = (SeekBar) menu.findViewById(R.id.menu_brightness);
		themes = (ViewGroup) menu.findViewById(R.id.menu_themes);
		fontSizeView = (TextView) menu.findViewById(R.id.menu_font_size);
	}

	/** Shows the font size, the theme and the brightness of the style. */
	void showStyle(PageStyle style)
	{
		fontSizeView.setText(String.valueOf(style.fontSize));
		for (int i = 0; i < themes.getChildCount(); i++)
		{
			themes.getChildAt(i).setSelected(i + 1 == style.themeMode);
		}
		brightnessBar.setProgress(brightnessBar.getMax() - style.backgroundAlpha);
	}

	void showBookmarked(boolean bookmarked)
	{
		bookmarkButton.setText(bookmarked ? R.string.bookmark_remove : R.string.bookmark_add);
	}

	public void setProgress(int current, int total)
	{
		progressBar.setMax(total);
		progressBar.setProgress(current);
	}

	public void setChapterNavEnabled(boolean prev, boolean next)
	{
		prevButton.setEnabled(prev);
		nextButton.setEnabled(next);
	}

	/** A seek bar that acts when the finger leaves it. */
	abstract static class Slider implements SeekBar.OnSeekBarChangeListener
	{
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
		{
		}

		public void onStartTrackingTouch(SeekBar bar)
		{
		}
	}
}
