/*
 * The host's part of P1's Application under Robolectric (named in src/test/resources/
 * robolectric.properties). The JVM has no native library directory, which Fresco's SoLoader reads
 * at start, so SoLoader is put in test mode before HMApp sets up Fresco. Robolectric's default
 * (legacy) graphics decode into new bitmaps rather than into the one Fresco's platform decoder
 * hands them, which that decoder refuses; there the host decodes plainly with the platform. As
 * Android does, the host creates the app's own services that the app binds (Robolectric's real
 * bound services), so that P1's playback services run.
 */
package host;

import android.graphics.BitmapFactory;

import com.alnedex.hmreader.common.base.HMApp;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

public class HostHMApp extends HMApp
{
	static
	{
		System.setProperty("robolectric.bindRealServices", "true");
	}

	@Override
	public void onCreate()
	{
		SoLoader.setInTestMode();
		super.onCreate();
		if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.LEGACY)
		{
			Fresco.shutDown();
			Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setImageDecoder(new ImageDecoder()
			{
				public CloseableImage decode(EncodedImage image, int length, QualityInfo quality, ImageDecodeOptions options)
				{
					return new CloseableStaticBitmap(BitmapFactory.decodeStream(image.getInputStream()), SimpleBitmapReleaser.getInstance(),
							quality, image.getRotationAngle());
				}
			}).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).experiment().setNativeCodeDisabled(true).build());
		}
	}
}
