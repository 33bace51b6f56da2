package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.obvelia.ObveLiaBookRead;

/**
 * The older reader's menu, on the newer reader's layout without read-aloud and without the
 * settings that its settings screen holds. Each control sends the reader an action
 * (ObveLiaBookRead.onMenuAction): 1 font (1 smaller, 2 larger), 2 catalog, 3 brightness (the dim
 * level), 4 chapter (-1 next, -2 previous, else a place in the chapter), 5 theme, 6 bookmark,
 * 7 comments, 8 hide, 9 more settings.
 */
public class ReaderMenu extends ReaderMenuBar
{
	public View view;

	private final ObveLiaBookRead reader;

	public ReaderMenu(ObveLiaBookRead reader)
	{
		this(reader, LayoutInflater.from(reader).inflate(R.layout.reader_menu, null));
	}

	private ReaderMenu(ObveLiaBookRead reader, View menu)
	{
		super(menu);
		this.reader = reader;
		view = menu;
		for (int hidden : new int[] { R.id.menu_speak, R.id.menu_screen_on, R.id.menu_auto_night })
		{
			view.findViewById(hidden).setVisibility(View.GONE);
		}
		send(view.findViewById(R.id.menu_hide), 8, 0);
		send(bookmarkButton, 6, 0);
		send(prevButton, 4, -2);
		send(nextButton, 4, -1);
		send(view.findViewById(R.id.menu_font_smaller), 1, 1);
		send(view.findViewById(R.id.menu_font_larger), 1, 2);
		send(view.findViewById(R.id.menu_catalog), 2, 0);
		send(view.findViewById(R.id.menu_comment), 7, 0);
		send(view.findViewById(R.id.menu_more), 9, 0);
		for (int i = 0; i < themes.getChildCount(); i++)
		{
			send(themes.getChildAt(i), 5, i + 1);
		}
		view.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View control)
			{
				reader.closeReader();
			}
		});
		progressBar.setOnSeekBarChangeListener(new StopListener(4));
		brightnessBar.setOnSeekBarChangeListener(new StopListener(3));
	}

	private void send(View control, final int action, final int option)
	{
		control.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View clicked)
			{
				reader.onMenuAction(action, option, 0);
				refresh();
			}
		});
	}

	/** Shows the font size, the theme and the brightness as the settings stand. */
	public void refresh()
	{
		showStyle(SystemInfo.readPageParam);
	}

	public void setBookmarked(boolean bookmarked)
	{
		showBookmarked(bookmarked);
	}

	/** Sends the place in the chapter (4) or the dim level (3, the bar's distance from its end). */
	private class StopListener extends Slider
	{
		private final int action;

		StopListener(int action)
		{
			this.action = action;
		}

		public void onStopTrackingTouch(SeekBar bar)
		{
			reader.onMenuAction(action, action == 4 ? bar.getProgress() : bar.getMax() - bar.getProgress(), 0);
		}
	}
}
