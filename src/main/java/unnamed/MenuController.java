package unnamed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.iflytek.business.common.serverinterface.SystemInfo;
import com.obvelia.GuGuBookReadActivity;

/**
 * The reader's menu and its read-aloud panel; each control sends the reader a menu action
 * (GuGuBookReadActivity.handleMenuAction). menuView holds the top bar (back, bookmark) and the
 * bottom bar: chapter navigation and progress, font size, screen-on mode, automatic night theme,
 * the five themes, brightness, catalog, read aloud, comments and more. speechPanel holds
 * bottomBar (pause, stop) and toolbar, the speech settings (voice, speed) shown while paused.
 */
public class MenuController extends ReaderMenuBar
{
	/** The screen-on modes in the order a tap steps through them, and their names. */
	public static final int[] SCREEN_ON_MODES = { 3, 1, 2, -1 };
	public static final int[] SCREEN_ON_LABELS = { R.string.screen_on_always, R.string.screen_on_3, R.string.screen_on_5,
			R.string.screen_on_system };
	private static final String[] VOICES = { "xiaohong20", "xiaofeng", "xiaoyan" };

	public View menuView;
	public View speechPanel;
	public View toolbar;
	public View bottomBar;
	public int speechSettingVisibility = View.GONE;

	private final GuGuBookReadActivity activity;
	private final PageStyle style = SystemInfo.readPageParam;
	private final SeekBar speedBar;
	private final Button screenOnButton;
	private final Button autoNightButton;
	private final ViewGroup voices;

	public MenuController(GuGuBookReadActivity reader)
	{
		this(reader, LayoutInflater.from(reader).inflate(R.layout.reader_menu, null));
	}

	private MenuController(GuGuBookReadActivity reader, View menu)
	{
		super(menu);
		activity = reader;
		menuView = menu;
		speechPanel = LayoutInflater.from(reader).inflate(R.layout.reader_speech, null);
		speechPanel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		toolbar = speechPanel.findViewById(R.id.speech_settings);
		bottomBar = speechPanel.findViewById(R.id.speech_bar);
		speedBar = (SeekBar) speechPanel.findViewById(R.id.speech_speed);
		screenOnButton = (Button) menuView.findViewById(R.id.menu_screen_on);
		autoNightButton = (Button) menuView.findViewById(R.id.menu_auto_night);
		voices = (ViewGroup) speechPanel.findViewById(R.id.speech_voices);

		action(menuView.findViewById(R.id.menu_hide), 8, 0, 0);
		action(bookmarkButton, 6, 0, 0);
		action(prevButton, 4, 111, 0);
		action(nextButton, 4, 110, 0);
		action(menuView.findViewById(R.id.menu_font_smaller), 1, 1, 0);
		action(menuView.findViewById(R.id.menu_font_larger), 1, 2, 0);
		action(menuView.findViewById(R.id.menu_catalog), 2, 0, 0);
		action(menuView.findViewById(R.id.menu_speak), 10, 0, 0);
		action(menuView.findViewById(R.id.menu_comment), 7, 0, 0);
		action(menuView.findViewById(R.id.menu_more), 9, 0, 0);
		action(speechPanel.findViewById(R.id.speech_pause), 11, 0, 0);
		action(speechPanel.findViewById(R.id.speech_stop), 13, 0, 0);
		for (int i = 0; i < themes.getChildCount(); i++)
		{
			action(themes.getChildAt(i), 5, i + 1, 0);
		}
		for (int i = 0; i < voices.getChildCount(); i++)
		{
			action(voices.getChildAt(i), 10, 1, i + 1);
		}
		menuView.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				activity.exitReader();
			}
		});
		screenOnButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				style.screenOnMode = nextScreenOnMode(style.screenOnMode);
				PageStyle.save(style, activity);
				updateMenu();
			}
		});
		autoNightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				style.autoDayNight = 1 - style.autoDayNight;
				PageStyle.save(style, activity);
				updateMenu();
			}
		});
		progressBar.setOnSeekBarChangeListener(new Slider()
		{
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				if (fromUser)
				{
					activity.setSeekToReadOffset(progress);
				}
			}

			public void onStopTrackingTouch(SeekBar bar)
			{
				activity.resetSeekOffset();
				activity.handleMenuAction(4, 112, bar.getProgress());
			}
		});
		brightnessBar.setOnSeekBarChangeListener(new Slider()
		{
			public void onStopTrackingTouch(SeekBar bar)
			{
				activity.handleMenuAction(3, bar.getMax() - bar.getProgress(), 0);
			}
		});
		speedBar.setOnSeekBarChangeListener(new Slider()
		{
			public void onStopTrackingTouch(SeekBar bar)
			{
				activity.handleMenuAction(10, 2, bar.getProgress());
			}
		});
	}

	private void action(View control, final int actionType, final int param1, final int param2)
	{
		control.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				activity.handleMenuAction(actionType, param1, param2);
				updateMenu();
			}
		});
	}

	/** The place of the mode among SCREEN_ON_MODES; the last (the system's) for a mode not there. */
	public static int indexOfScreenOnMode(int mode)
	{
		int index = 0;
		while (index < SCREEN_ON_MODES.length - 1 && SCREEN_ON_MODES[index] != mode)
		{
			index++;
		}
		return index;
	}

	/** The screen-on mode that a tap steps to from the mode. */
	public static int nextScreenOnMode(int mode)
	{
		return SCREEN_ON_MODES[(indexOfScreenOnMode(mode) + 1) % SCREEN_ON_MODES.length];
	}

	/** Shows the settings as they stand: font size, screen-on mode, night, theme, brightness. */
	public void updateMenu()
	{
		showStyle(style);
		screenOnButton.setText(SCREEN_ON_LABELS[indexOfScreenOnMode(style.screenOnMode)]);
		autoNightButton.setText(style.autoDayNight == 1 ? R.string.auto_night_on : R.string.auto_night_off);
	}

	public void setBookmarkAdded(boolean added)
	{
		showBookmarked(added);
	}

	/** The whole menu. */
	public void showMenu()
	{
		menuView.findViewById(R.id.menu_nav).setVisibility(View.VISIBLE);
	}

	/** The menu at the end of the book, which has no chapter to move to or page to seek. */
	public void showEndMenu()
	{
		menuView.findViewById(R.id.menu_nav).setVisibility(View.GONE);
	}

	public void setSpeechSettingVisibility(int visibility)
	{
		speechSettingVisibility = visibility;
		toolbar.setVisibility(visibility);
	}

	public void setVoiceName(String voiceName)
	{
		for (int i = 0; i < voices.getChildCount(); i++)
		{
			voices.getChildAt(i).setSelected(VOICES[i].equals(voiceName));
		}
	}

	public void setSpeed(int speed)
	{
		speedBar.setProgress(speed);
	}
}
