package unnamed;

import android.content.Intent;

import com.obvelia.CommonBroadcastReceiver;

/**
 * Hears the battery's state from a CommonBroadcastReceiver.
 */
public interface BatteryListener
{
	public void onBatteryChanged(CommonBroadcastReceiver receiver, Intent intent);
}
