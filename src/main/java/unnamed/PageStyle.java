package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.obvelia.DrawView;

/**
 * The reader's settings and page geometry. themeMode 1 to 5 picks the page's background and text
 * colour (5 is night); fontSize is in sp and changes in steps of 5; backgroundAlpha dims the
 * page (0 none, 255 black); autoDayNight 1 picks the night theme by the clock; screenOnMode -1
 * lets the screen sleep, 1 and 2 keep it on and dim it after 3 or 5 idle minutes, 3 keeps it on.
 * pageTurnEnabled is 1 while the volume keys turn pages (the older reader's setting, which the
 * newer reader turns off while it reads aloud). The settings are saved with save and
 * read back when the style is made; the geometry is set by the reader.
 */
public class PageStyle
{
	private static final int[] BACKGROUNDS = { R.color.reader_theme_1, R.color.reader_theme_2, R.color.reader_theme_3,
			R.color.reader_theme_4, R.color.reader_theme_5 };
	private static final int[] TEXT_COLORS = { R.color.reader_text_1, R.color.reader_text_2, R.color.reader_text_3,
			R.color.reader_text_4, R.color.reader_text_5 };

	public int themeMode;
	public int pageTurnEnabled = 1;
	public int backgroundAlpha;
	public int fontSize;
	public int autoDayNight;
	public int screenOnMode;
	public int pageWidth = 0;
	public int pageHeight = 0;
	public int leftMargin = 0;
	public int rightMargin = 0;
	public int topMargin = 0;
	public int bottomMargin = 0;
	public int textSpacing = 0;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int textColor;
	private TextView titleView = null;
	private TextView timeView = null;
	private TextView progressView = null;
	private DrawView batteryView = null;

	public PageStyle(Context context)
	{
		SharedPreferences saved = context.getSharedPreferences("PageStyle", Context.MODE_PRIVATE);
		backgroundAlpha = saved.getInt("backgroundAlpha", 0);
		autoDayNight = saved.getInt("autoDayNight", 0);
		screenOnMode = saved.getInt("screenOnMode", 3);
		pageTurnEnabled = saved.getInt("pageTurnEnabled", 1);
		setFontSize(saved.getInt("fontSize", 20));
		setThemeMode(context, saved.getInt("themeMode", 3));
	}

	public static void save(PageStyle style, Context context)
	{
		context.getSharedPreferences("PageStyle", Context.MODE_PRIVATE).edit().putInt("themeMode", style.themeMode)
				.putInt("fontSize", style.fontSize).putInt("backgroundAlpha", style.backgroundAlpha)
				.putInt("autoDayNight", style.autoDayNight).putInt("screenOnMode", style.screenOnMode)
				.putInt("pageTurnEnabled", style.pageTurnEnabled).commit();
	}

	public static Drawable getBackgroundDrawable(Context context, int theme)
	{
		return new ColorDrawable(context.getResources().getColor(BACKGROUNDS[theme - 1]));
	}

	/** Takes the theme's text colour for the page and the status views. */
	public void setThemeMode(Context context, int theme)
	{
		themeMode = theme;
		textColor = context.getResources().getColor(TEXT_COLORS[theme - 1]);
		paint.setColor(textColor);
		for (TextView view : new TextView[] { titleView, timeView, progressView })
		{
			if (view != null)
			{
				view.setTextColor(textColor);
			}
		}
		if (batteryView != null)
		{
			batteryView.invalidate();
		}
	}

	public void setFontSize(int size)
	{
		fontSize = size;
		paint.setTextSize(size * DimenIds.density);
	}

	public Integer getTextColor()
	{
		return textColor;
	}

	public void setTitleView(TextView view)
	{
		titleView = view;
	}

	public void setTimeView(TextView view)
	{
		timeView = view;
	}

	public void setProgressView(TextView view)
	{
		progressView = view;
	}

	public void setBatteryView(DrawView view)
	{
		batteryView = view;
	}
}
