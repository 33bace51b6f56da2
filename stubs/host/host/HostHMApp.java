/*
 * The host's part of P1's Application under Robolectric (named in src/test/resources/
 * robolectric.properties): the JVM has no native library directory, which Fresco's SoLoader reads
 * at start, so SoLoader is put in test mode before HMApp sets up Fresco.
 */
package host;

import com.alnedex.hmreader.common.base.HMApp;
import com.facebook.soloader.SoLoader;

public class HostHMApp extends HMApp
{
	@Override
	public void onCreate()
	{
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
