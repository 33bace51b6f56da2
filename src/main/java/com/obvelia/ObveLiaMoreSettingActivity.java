package com.obvelia;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.iflytek.business.common.serverinterface.SystemInfo;

import unnamed.MenuController;
import unnamed.PageStyle;
import unnamed.R;

/**
 * The older reader's settings beyond its menu, which it reads back as it runs: the screen-on mode,
 * the automatic night theme and paging with the volume keys. A tap on a setting steps it on and
 * saves it.
 */
public class ObveLiaMoreSettingActivity extends ObveLiaBaseActivity implements View.OnClickListener
{
	private final PageStyle style = SystemInfo.readPageParam;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obvelia_more_setting);
		ObveLiaTitleView titleView = (ObveLiaTitleView) findViewById(R.id.title);
		titleView.setTitle(getString(R.string.more_settings), 0, 0, false);
		titleView.setTitleViewListener(this);
		for (int id : new int[] { R.id.setting_screen_on, R.id.setting_auto_night, R.id.setting_volume_keys })
		{
			findViewById(id).setOnClickListener(this);
		}
		show();
	}

	public void onClick(View setting)
	{
		if (setting.getId() == R.id.setting_screen_on)
		{
			style.screenOnMode = MenuController.nextScreenOnMode(style.screenOnMode);
		}
		else if (setting.getId() == R.id.setting_auto_night)
		{
			style.autoDayNight = 1 - style.autoDayNight;
		}
		else
		{
			style.pageTurnEnabled = 1 - style.pageTurnEnabled;
		}
		PageStyle.save(style, this);
		show();
	}

	private void show()
	{
		((Button) findViewById(R.id.setting_screen_on)).setText(MenuController.SCREEN_ON_LABELS[MenuController.indexOfScreenOnMode(style.screenOnMode)]);
		((Button) findViewById(R.id.setting_auto_night)).setText(style.autoDayNight == 1 ? R.string.auto_night_on
				: R.string.auto_night_off);
		((Button) findViewById(R.id.setting_volume_keys)).setText(style.pageTurnEnabled == 1 ? R.string.volume_keys_on
				: R.string.volume_keys_off);
	}
}
